package com.belrivik.nsuk;

import com.belrivik.api.CropSpec;
import com.belrivik.api.CropWork;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * 架空攀援工单的传送守卫。
 *
 * <p>按"市民 + 目标作物"记录历时，仅当市民在同一目标上停留 {@value #WALK_GRACE_TICKS} tick
 * 后才放行一次传送，并且两次传送之间带 {@value #TELEPORT_COOLDOWN_TICKS} tick 冷却。</p>
 */
public final class TrellisGate {

    /** 同一目标上持续多久才放行传送（防抖，2 秒）。 */
    private static final long WALK_GRACE_TICKS = 40L;

    /** 两次传送之间的冷却（tick）。 */
    private static final long TELEPORT_COOLDOWN_TICKS = 10L;

    /** citizen uuid → [目标 posLong, 目标首次记录 tick, 上次传送 tick]。 */
    private static final Map<UUID, long[]> REACH_STATE = new ConcurrentHashMap<>();

    private static volatile Method cropPosAccessor;

    private TrellisGate() {
    }

    /** 当前作物任务是否为架空攀援工单。 */
    public static boolean active() {
        CropSpec spec = CropContext.current();
        if (spec == null) {
            return false;
        }
        CropWork work = spec.workOrDefault();
        // Boolean.TRUE.equals counts any non-true result, including null, as not trellis work.
        return work != null && Boolean.TRUE.equals(work.usesTrellisWork(spec));
    }

    /**
     * 记录并判定是否该放行一次传送（防抖 + 冷却）。
     *
     * @param pos 市民当前的目标作物位置
     */
    public static boolean allowTeleport(UUID citizen, BlockPos pos, long gameTime) {
        if (citizen == null || pos == null) {
            return false;
        }
        long posLong = pos.asLong();
        long[] state = REACH_STATE.get(citizen);
        if (state == null || state[0] != posLong) {
            // 同一市民切换了目标 → 重新计时防抖。
            state = new long[] { posLong, gameTime, -1000L };
            // A last-teleport value of -1000 puts the cooldown already in the past. A target first
            // seen at tick 100 can therefore teleport from tick 140.
            REACH_STATE.put(citizen, state);
        }
        // Grace is measured from the first tick on this target. It restarts whenever the target
        // changes.
        if (gameTime - state[1] < WALK_GRACE_TICKS) {
            return false;
        }
        // This method never records a teleport. Callers must call markTeleported, or this keeps
        // returning true every tick. A teleport at tick 150 allows the next one from tick 160.
        return gameTime - state[2] >= TELEPORT_COOLDOWN_TICKS;
    }

    /** 记录一次已执行的传送（用于冷却计时）。 */
    public static void markTeleported(UUID citizen, long gameTime) {
        long[] state = citizen == null ? null : REACH_STATE.get(citizen);
        if (state != null) {
            state[2] = gameTime;
        }
    }

    /** 清空全部市民的记录。 */
    public static void clear() {
        REACH_STATE.clear();
    }

    /** 反射读取目标对象的 {@code cropPos()} 访问器。 */
    public static BlockPos cropPosOf(Object goal) {
        if (goal == null) {
            return null;
        }
        try {
            Method cropPos = cropPosAccessor;
            if (cropPos == null || cropPos.getDeclaringClass() != goal.getClass()) {
                cropPos = goal.getClass().getDeclaredMethod("cropPos");
                cropPos.setAccessible(true);
                // The method is looked up on the goal's class and reused for later goals of that
                // class. A goal of another class looks it up again.
                cropPosAccessor = cropPos;
            }
            return (BlockPos) cropPos.invoke(goal);
        } catch (Throwable throwable) {
            return null;
        }
    }
}
