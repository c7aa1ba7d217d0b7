// Stand-in for Minecraft 1.21.1 net.minecraft.client.Minecraft: the client singleton holding the screen, window and player.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;

    /** The screen currently shown, or null. */
    public Screen screen;
    /** The local player, set by whoever starts the client; may be null. */
    public Player player;

    private final Window window = new Window();

    private Minecraft() {
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Runs the task at once on the calling thread. */
    public void execute(Runnable r) {
        // Runs at once even off the main thread, while Minecraft queues a task from another thread
        // for its main thread.
        r.run();
    }

    public void setScreen(Screen s) {
        this.screen = s;
    }

    public Window getWindow() {
        return window;
    }
}
