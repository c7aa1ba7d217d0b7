// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.texture.GuiTextureGroup: several textures layered as one.
package com.lowdragmc.lowdraglib2.gui.texture;

public record GuiTextureGroup(IGuiTexture... textures) implements IGuiTexture {
}
