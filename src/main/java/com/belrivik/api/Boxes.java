package com.belrivik.api;

import com.belrivik.crop.BoxContext;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;

/**
 * 盒子查询入口：当前正 tick 的农田盒子(位置语境栈)与全部盒子视图。
 *
 * 语境栈由 {@link com.belrivik.crop.BoxContext} 承载，{@link #current()} 读栈顶。
 * 查询返回 Optional/空集，永不因 null 抛 NPE。
 */
public final class Boxes {

    private Boxes() {}

    /**
     * 把 {@code data} 对应的盒子压入语境栈；非盒子数据对象压入 null。之后须 {@link #pop()}。
     *
     * @param data 活盒数据
     */
    public static void push(Object data) {
        // A push always happens, with null for non-box input, so every push must be matched by
        // exactly one pop.
        BoxContext.push(data instanceof FarmlandBoxData bd ? bd : null);
    }

    /**
     * 弹出一层语境。
     */
    public static void pop() {
        BoxContext.pop();
    }

    /**
     * 清空语境栈。
     */
    public static void clear() {
        BoxContext.clear();
    }

    /**
     * 取当前正 tick 盒子的只读视图(由最近的 {@link #push} 决定)。
     *
     * @return 当前盒视图；无语境返回 Optional.empty
     */
    public static Optional<BoxView> current() {
        // BoxView.of gives null only for non-box data; Optional.map turns that into empty.
        return BoxContext.currentBox().map(BoxView::of);
    }

    /**
     * 扫描全部盒子视图。
     *
     * 契约：恒返回非 null 列表；入参非法/读源失败返回空列表永不抛。
     *
     * @param level 服务端维度
     * @return 全部盒子视图（非 null）
     */
    public static List<BoxView> all(ServerLevel level) {
        if (level == null) return List.of();
        try {
            List<? extends FarmlandBoxData> raw = FarmlandBoxManager.get(level).all();
            if (raw == null || raw.isEmpty()) return List.of();
            List<BoxView> result = new ArrayList<>(raw.size());
            for (FarmlandBoxData bd : raw) {
                BoxView view = BoxView.of(bd);
                // Entries rejected by BoxView.of are dropped, so the result can be shorter than
                // raw.
                if (view != null) result.add(view);
            }
            return result;
        } catch (Throwable t) {
            return List.of();
        }
    }
}
