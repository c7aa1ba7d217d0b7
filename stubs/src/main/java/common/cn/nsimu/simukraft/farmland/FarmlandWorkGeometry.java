// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.farmland.FarmlandWorkGeometry: where a farmer stands to work
// a cell: on the cell itself.
package common.cn.nsimu.simukraft.farmland;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class FarmlandWorkGeometry {
    private FarmlandWorkGeometry() {
    }

    public static Vec3 workAnchorFor(ServerLevel level, BlockPos box, BlockPos cropPos) {
        return Vec3.atBottomCenterOf(cropPos);
    }
}
