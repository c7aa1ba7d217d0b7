/*
 * Keeps a per-thread stack of the crops being processed, so nested work sees the innermost crop
 * through current(). Every non-null push must be paired with a pop, and the thread-local is
 * discarded once the stack becomes empty.
 */
package com.belrivik.nsuk;

import com.belrivik.api.CropSpec;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 当前正在处理哪一条作物的语境持有者（线程局部的栈）
 *
 * push 与 pop 需成对调用；栈空时释放线程局部变量。
 */
public final class CropContext {

    /**
     * 栈结构，允许嵌套
     */
    private static final ThreadLocal<Deque<CropSpec>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private CropContext() {
    }

    /**
     * 轮到这条作物；null 忽略
     */
    public static void push(CropSpec spec) {
        if (spec != null) {
            STACK.get().push(spec);
        }
    }

    /**
     * 这条作物的活干完了
     */
    public static void pop() {
        Deque<CropSpec> stack = STACK.get();
        // Popping an empty stack does nothing rather than throwing.
        if (!stack.isEmpty()) {
            stack.pop();
        }
        if (stack.isEmpty()) {
            // Once the thread-local is removed, the next get() starts again from a fresh deque.
            STACK.remove();
        }
    }

    /**
     * 当前正在干这活的作物，没人干活返回 null
     */
    public static CropSpec current() {
        Deque<CropSpec> stack = STACK.get();
        return stack.isEmpty() ? null : stack.peek();
    }

    /**
     * 清空整个语境栈
     */
    public static void clear() {
        // Drops every level at once, whether or not the pushes and pops matched.
        STACK.remove();
    }
}
