// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenRequestPacket: the client
// asks to open a box.
package common.cn.nsimu.simukraft.network.farmland;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record FarmlandBoxOpenRequestPacket(BlockPos boxPos) implements CustomPacketPayload {
}
