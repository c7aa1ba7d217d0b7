/*
 * Looks up three static constants of the host's FarmlandWorkResult by reflection and maps each
 * StageOutcome to one of them. resolve runs the lookup at most once, using double-checked locking
 * on the volatile flag. A constant that cannot be read stays null and is not looked up again.
 */
package com.belrivik.nsuk;

import com.belrivik.BelriVik;
import com.belrivik.api.StageOutcome;

import java.lang.reflect.Field;

/**
 * simukraft {@code FarmlandWorkResult} 三个结果常量的反射句柄。
 *
 * <p>一次性反射取出 {@code PROCESSED} / {@code SKIPPED} / {@code WAITING_SEED}，
 * 供按 {@link com.belrivik.api.StageOutcome} 翻译使用。</p>
 */
public final class WorkOutcomes {

    private static final String RESULT_CLASS =
        "common.cn.nsimu.simukraft.farmland.FarmlandWorkResult";

    /**
     * Written after the three fields inside the lock, so a thread that reads true also sees the
     * stored constants.
     */
    private static volatile boolean resolved;
    private static Object processed;
    private static Object skipped;
    private static Object waiting;

    private WorkOutcomes() {
    }

    /** 三个结果常量均已成功解析时返回 true。 */
    public static boolean available() {
        resolve();
        return processed != null && skipped != null && waiting != null;
    }

    /**
     * 将通用阶段结果翻译为宿主枚举常量。
     */
    public static Object of(StageOutcome outcome) {
        if (outcome == null) {
            return null;
        }
        resolve();
        return switch (outcome) {
            case PROCESSED -> processed;
            case SKIPPED -> skipped;
            // WAITING_MATERIAL maps to the host's WAITING_SEED constant.
            case WAITING_MATERIAL -> waiting;
        };
    }

    private static void resolve() {
        if (resolved) {
            return;
        }
        synchronized (WorkOutcomes.class) {
            if (resolved) {
                return;
            }
            processed = constant("PROCESSED");
            skipped = constant("SKIPPED");
            waiting = constant("WAITING_SEED");
            // Set even when a lookup failed, so the error below is logged once and the reflection
            // is never retried.
            resolved = true;
            if (processed == null || skipped == null || waiting == null) {
                BelriVik.LOGGER.error(
                    "[belrivik] 无法读取 simukraft 的 FarmlandWorkResult（PROCESSED/SKIPPED/WAITING_SEED），"
                        + "五阶段接管已降级为宿主默认逻辑");
            }
        }
    }

    private static Object constant(String name) {
        try {
            Class<?> type = Class.forName(RESULT_CLASS);
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The null receiver reads the static enum constant.
            return field.get(null);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
