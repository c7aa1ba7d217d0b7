// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.ui.ModularUI: wraps a UI with its closing options.
package com.lowdragmc.lowdraglib2.gui.ui;

public class ModularUI {
    private final UI ui;
    private boolean closeOnEsc = true;
    private boolean closeOnKeyInventory = true;

    public ModularUI(UI ui) {
        this.ui = ui;
    }

    public ModularUI shouldCloseOnEsc(boolean close) {
        this.closeOnEsc = close;
        return this;
    }

    public ModularUI shouldCloseOnKeyInventory(boolean close) {
        this.closeOnKeyInventory = close;
        return this;
    }

    public UI getUI() {
        return ui;
    }

    public boolean isCloseOnEsc() {
        return closeOnEsc;
    }

    public boolean isCloseOnKeyInventory() {
        return closeOnKeyInventory;
    }
}
