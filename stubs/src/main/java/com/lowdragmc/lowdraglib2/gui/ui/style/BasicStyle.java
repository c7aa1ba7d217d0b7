// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.ui.style.BasicStyle: records an element's background texture.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

public class BasicStyle {
    private IGuiTexture backgroundTexture;

    public BasicStyle backgroundTexture(IGuiTexture texture) {
        this.backgroundTexture = texture;
        return this;
    }

    public IGuiTexture getBackgroundTexture() {
        return backgroundTexture;
    }
}
