// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.farmland.FarmlandBoxView: what the box screen shows.
package common.cn.nsimu.simukraft.farmland;

import net.minecraft.core.BlockPos;

public record FarmlandBoxView(BlockPos boxPos, boolean hasCity, String cropId, boolean hasPlot, BlockPos plotMin,
                              BlockPos plotMax, boolean hasChest, BlockPos chestPos, boolean running,
                              boolean hasFarmer, String farmerName) {
}
