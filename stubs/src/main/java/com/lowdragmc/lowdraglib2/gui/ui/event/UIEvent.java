// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent: an event passed to UI handlers, carrying nothing.
package com.lowdragmc.lowdraglib2.gui.ui.event;

public class UIEvent {
}
