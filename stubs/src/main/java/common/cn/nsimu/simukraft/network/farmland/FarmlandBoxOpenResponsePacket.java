// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenResponsePacket: the server's
// view of a box, sent to open the box screen.
package common.cn.nsimu.simukraft.network.farmland;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxView;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record FarmlandBoxOpenResponsePacket(BlockPos boxPos, String cropId, boolean running, boolean hasPlot,
                                            boolean hasChest) implements CustomPacketPayload {
    public static FarmlandBoxOpenResponsePacket of(FarmlandBoxView view) {
        return new FarmlandBoxOpenResponsePacket(view.boxPos(), view.cropId(), view.running(), view.hasPlot(),
                view.hasChest());
    }
}
