// Stand-in for SimuKraft 2.3.x's packet handlers: opening a box sends the server's view back to the player; picking a
// crop sets it on the box and sends the refreshed view; the view opens the box screen on the client.
package common.cn.nsimu.simukraft.network;

import client.cn.nsimu.simukraft.client.farmland.FarmlandBoxScreenOpener;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxService;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxView;
import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenRequestPacket;
import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenResponsePacket;
import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxSetCropPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SimuKraftNetwork {
    private SimuKraftNetwork() {
    }

    public static void register() {
        PacketDistributor.registerServerbound(FarmlandBoxOpenRequestPacket.class,
                (packet, player) -> sendView((ServerPlayer) player, packet.boxPos()));
        PacketDistributor.registerServerbound(FarmlandBoxSetCropPacket.class, (packet, player) -> {
            ServerPlayer serverPlayer = (ServerPlayer) player;
            if (FarmlandBoxService.setCrop(serverPlayer.serverLevel(), packet.boxPos(), packet.cropId())) {
                sendView(serverPlayer, packet.boxPos());
            }
        });
        PacketDistributor.registerClientbound(FarmlandBoxOpenResponsePacket.class,
                (packet, player) -> FarmlandBoxScreenOpener.open(packet));
    }

    public static void sendView(ServerPlayer player, BlockPos pos) {
        FarmlandBoxView view = FarmlandBoxService.buildView(player.serverLevel(), pos);
        if (view != null) {
            PacketDistributor.sendToPlayer(player, FarmlandBoxOpenResponsePacket.of(view));
        }
    }
}
