// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.network.farmland.FarmlandBoxSetCropPacket: the client picks
// a box's crop.
package common.cn.nsimu.simukraft.network.farmland;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record FarmlandBoxSetCropPacket(BlockPos boxPos, String cropId) implements CustomPacketPayload {
}
