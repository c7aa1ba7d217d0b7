// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.ui.elements.Label: a text element that keeps its text.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

public class Label extends TextElement {
    public Label() {
    }
}
