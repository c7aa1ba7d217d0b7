// Stand-in for Blaze3D com.mojang.blaze3d.platform.Window: only the GUI-scaled size of the game window.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * These sizes start fixed here, while the game computes them from its real window.
     */
    private int guiScaledWidth = 427;
    private int guiScaledHeight = 240;

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public void setGuiScaledSize(int w, int h) {
        this.guiScaledWidth = w;
        this.guiScaledHeight = h;
    }
}
