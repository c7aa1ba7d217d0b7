// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture: a texture that is only recorded, never drawn.
package com.lowdragmc.lowdraglib2.gui.texture;

public interface IGuiTexture {
    IGuiTexture EMPTY = new IGuiTexture() {
        @Override
        public String toString() {
            return "IGuiTexture.EMPTY";
        }
    };
}
