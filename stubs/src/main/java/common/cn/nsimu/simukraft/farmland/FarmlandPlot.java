// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.farmland.FarmlandPlot: the rectangle of crop cells a box
// works, on the layer of its minimum corner.
package common.cn.nsimu.simukraft.farmland;

import net.minecraft.core.BlockPos;

public final class FarmlandPlot {
    private final BlockPos min;
    private final BlockPos max;

    public FarmlandPlot(BlockPos min, BlockPos max) {
        this.min = min;
        this.max = max;
    }

    public BlockPos min() {
        return min;
    }

    public BlockPos max() {
        return max;
    }

    /** Cells along X. */
    public int width() {
        return max.getX() - min.getX() + 1;
    }

    /** Cells along Z. */
    public int depth() {
        return max.getZ() - min.getZ() + 1;
    }

    public int cellCount() {
        return width() * depth();
    }

    /** Row by row along X, rows ordered along Z. */
    public BlockPos cellAt(int index) {
        return new BlockPos(min.getX() + index % width(), min.getY(), min.getZ() + index / width());
    }
}
