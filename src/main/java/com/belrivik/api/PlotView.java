/*
 * Copies a host farmland plot's two corners and cell count into an immutable record, so callers
 * read the plot without holding it; a null plot gives a null view.
 */
package com.belrivik.api;

import common.cn.nsimu.simukraft.farmland.FarmlandPlot;

import net.minecraft.core.BlockPos;

/**
 * 地块的只读视图：最小角、最大角与格数。
 */
public record PlotView(BlockPos min, BlockPos max, int cellCount) {

    /**
     * @param plot 宿主地块
     * @return 视图；地块为 null 时为 null
     */
    public static PlotView of(FarmlandPlot plot) {
        return plot == null ? null : new PlotView(plot.min(), plot.max(), plot.cellCount());
    }
}
