// Stand-in for Taffy dev.vfyjxf.taffy.style.TaffyPosition: whether an element is placed in the flow or at an offset.
package dev.vfyjxf.taffy.style;

public enum TaffyPosition {
    RELATIVE, ABSOLUTE
}
