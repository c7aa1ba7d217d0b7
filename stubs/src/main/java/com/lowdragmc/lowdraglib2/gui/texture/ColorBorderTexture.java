// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.texture.ColorBorderTexture: a border of a given width and ARGB colour.
package com.lowdragmc.lowdraglib2.gui.texture;

public record ColorBorderTexture(int border, int argb) implements IGuiTexture {
}
