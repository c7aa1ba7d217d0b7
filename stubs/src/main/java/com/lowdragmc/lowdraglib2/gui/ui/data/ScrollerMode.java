// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode: the directions a scroller view scrolls in.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum ScrollerMode {
    VERTICAL, HORIZONTAL, BOTH
}
