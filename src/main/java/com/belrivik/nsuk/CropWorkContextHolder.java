/*
 * Holds one crop work context per thread, which the farming engine reads to fill in data and chest
 * lists that a call does not pass itself. Unlike CropContext it keeps no stack, so push replaces
 * any earlier value and clear forgets it.
 */
package com.belrivik.nsuk;

import com.belrivik.api.CropWorkContext;

/**
 * 在线程局部里持有当前正在处理的作物工作上下文
 */
public final class CropWorkContextHolder {

    private static final ThreadLocal<CropWorkContext> CURRENT = new ThreadLocal<>();

    private CropWorkContextHolder() {
    }

    /**
     * 设置当前的工作上下文（覆盖之前的值）。
     */
    public static void push(CropWorkContext ctx) {
        CURRENT.set(ctx);
    }

    /**
     * 当前的工作上下文，没人干活时返回 null。
     */
    public static CropWorkContext current() {
        return CURRENT.get();
    }

    /**
     * 清空。
     */
    public static void clear() {
        CURRENT.remove();
    }
}
