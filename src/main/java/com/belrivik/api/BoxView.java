/*
 * Wraps a live farmland box data object in an immutable record of box position, attached plot
 * view, crop id and running flag, and looks up the box's adjacent chests when asked. Both of() and
 * chests() catch failures and fall back to an empty crop id or an empty list instead of throwing.
 */
package com.belrivik.api;

import com.belrivik.nsuk.FarmlandBoxDataExt;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * 某块农田盒子的只读视图：它的坐标、附着地块、作物、运行态、可交互箱子。
 */
public record BoxView(BlockPos boxPos, PlotView plot, String cropId, boolean running) {

    /**
     * 由活盒(内部数据对象)包装成视图；非盒子数据对象返回 null。
     *
     * @param boxData 活盒数据对象
     * @return 视图，入参非法为 null
     */
    public static BoxView of(Object boxData) {
        // A null or non-box argument fails the pattern match, so the method returns null rather
        // than a view.
        if (!(boxData instanceof FarmlandBoxData data)) return null;
        String crop = "";
        try {
            // The cast assumes the data object also implements FarmlandBoxDataExt. If it does not,
            // the ClassCastException is caught and the crop id stays "".
            String c = ((FarmlandBoxDataExt) data).belrivik$getCropId();
            if (c != null) crop = c;
        } catch (Throwable t) { /* 读取失败时作物保持空 */ }
        return new BoxView(data.boxPos(), PlotView.of(data.plot()), crop, data.running());
    }

    /**
     * 该盒子相邻的可交互箱子。
     *
     * 契约：恒返回非 null 列表；入参非法/解析失败返回空列表永不抛。
     *
     * @param level 服务端维度
     * @return 相邻箱子坐标（非 null）
     */
    public List<BlockPos> chests(ServerLevel level) {
        if (level == null || boxPos == null) return List.of();
        try {
            List<BlockPos> result = FarmlandBoxService.resolveAdjacentChests(level, boxPos);
            // A null answer from the service becomes an empty list, so the non-null contract still
            // holds.
            return result == null ? List.of() : result;
        } catch (Throwable t) {
            return List.of();
        }
    }

    /**
     * 该盒子是否已绑定地块。
     *
     * @return true 已绑定
     */
    public boolean hasPlot() {
        return plot != null;
    }
}
