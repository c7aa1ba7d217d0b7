// Stand-in for SimuKraft 2.3.x's farmland box screen: shows the crop line and opens the crop list.
package client.cn.nsimu.simukraft.client.farmland;

import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenResponsePacket;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class FarmlandBoxScreen extends Screen {
    private final FarmlandBoxOpenResponsePacket packet;
    private final Component cropLine;

    public FarmlandBoxScreen(FarmlandBoxOpenResponsePacket packet, Component cropLine) {
        super(Component.translatable("gui.simukraft.farmland_box.title"));
        this.packet = packet;
        this.cropLine = cropLine;
    }

    public Component cropLine() {
        return cropLine;
    }

    /** The "choose crop" button. */
    public void openCropList() {
        FarmlandCropScreen.open(packet);
    }
}
