// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.farmland.FarmlandWorkTarget: the cell a farmer works next.
package common.cn.nsimu.simukraft.farmland;

import net.minecraft.core.BlockPos;

public record FarmlandWorkTarget(FarmlandWorkPhase phase, BlockPos cropPos) {
}
