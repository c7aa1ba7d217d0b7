/*
 * Tracks which farmland box the current thread is ticking, as a stack so that nested ticks each
 * see their own box and get the outer one back after popping. Callers bracket work with push and
 * pop, and currentBox reads the innermost entry. Once the last entry is popped, pop drops the
 * thread's deque, and clear drops it whatever the depth.
 */
package com.belrivik.crop;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

/**
 * The farmland box being ticked on this thread, as a stack. A push may carry null (no box), so entries are kept as
 * Optionals; every push must be matched by one pop.
 */
public final class BoxContext {
    /**
     * Each thread gets its own deque, created lazily on first access, so boxes ticked on different
     * threads never mix.
     */
    private static final ThreadLocal<Deque<Optional<FarmlandBoxData>>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private BoxContext() {
    }

    public static void push(FarmlandBoxData box) {
        // Wrapping null as an empty Optional keeps a null push as a real level: push(a),
        // push(null) makes currentBox empty, and one pop brings back a.
        STACK.get().push(Optional.ofNullable(box));
    }

    /** An extra pop on an empty stack is ignored. */
    public static void pop() {
        Deque<Optional<FarmlandBoxData>> stack = STACK.get();
        if (!stack.isEmpty()) {
            stack.pop();
        }
        // Removing the ThreadLocal once the deque is empty leaves the thread holding nothing
        // between ticks; the next push creates a fresh deque.
        if (stack.isEmpty()) {
            STACK.remove();
        }
    }

    public static void clear() {
        STACK.remove();
    }

    /** The top of the stack; empty when the stack is empty or its top is null. */
    public static Optional<FarmlandBoxData> currentBox() {
        Deque<Optional<FarmlandBoxData>> stack = STACK.get();
        // peek returns the stored Optional itself, which is empty for a level that was pushed with
        // null.
        return stack.isEmpty() ? Optional.empty() : stack.peek();
    }
}
