// Stand-in for SimuKraft 2.3.x client.cn.nsimu.simukraft.client.farmland.FarmlandCropScreen: the host's own list of
// its crops for a box.
package client.cn.nsimu.simukraft.client.farmland;

import common.cn.nsimu.simukraft.farmland.FarmCrop;
import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenResponsePacket;
import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxSetCropPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class FarmlandCropScreen extends Screen {
    private final FarmlandBoxOpenResponsePacket packet;

    private FarmlandCropScreen(FarmlandBoxOpenResponsePacket packet) {
        super(Component.translatable("gui.simukraft.farmland_box.select_crop_title"));
        this.packet = packet;
    }

    public static void open(FarmlandBoxOpenResponsePacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.execute(() -> minecraft.setScreen(new FarmlandCropScreen(packet)));
    }

    public List<FarmCrop> crops() {
        return List.of(FarmCrop.values());
    }

    public void select(FarmCrop crop) {
        PacketDistributor.sendToServer(new FarmlandBoxSetCropPacket(packet.boxPos(), crop.id()));
    }
}
