// Stand-in for SimuKraft 2.3.x client.cn.nsimu.simukraft.client.farmland.FarmlandBoxScreenOpener: builds the box
// screen from the server's view.
package client.cn.nsimu.simukraft.client.farmland;

import common.cn.nsimu.simukraft.farmland.FarmCrop;
import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenResponsePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class FarmlandBoxScreenOpener {
    private FarmlandBoxScreenOpener() {
    }

    public static void open(FarmlandBoxOpenResponsePacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.execute(() -> minecraft.setScreen(new FarmlandBoxScreen(packet, cropLine(packet))));
    }

    /** "Crop: <name>" for the host's crops; an id it does not know is shown as it is. */
    public static Component cropLine(FarmlandBoxOpenResponsePacket packet) {
        FarmCrop crop = FarmCrop.fromId(packet.cropId());
        Component name = crop != null ? Component.translatable(crop.translationKey()) : Component.literal(packet.cropId());
        return Component.translatable("gui.simukraft.farmland_box.crop_line", name);
    }
}
