// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture: a filled rectangle of one ARGB colour.
package com.lowdragmc.lowdraglib2.gui.texture;

public record ColorRectTexture(int argb) implements IGuiTexture {
}
