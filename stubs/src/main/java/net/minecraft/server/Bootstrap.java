// Stand-in for Minecraft 1.21.1 net.minecraft.server.Bootstrap: registers the vanilla content once.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private Bootstrap() {
    }

    /**
     * Has no once-only guard here, unlike Minecraft's, which skips the work after the first call.
     */
    public static void bootStrap() {
        Items.bootstrap();
        Blocks.bootstrap();
    }
}
