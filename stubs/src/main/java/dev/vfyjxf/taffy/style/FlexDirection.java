// Stand-in for Taffy dev.vfyjxf.taffy.style.FlexDirection: the direction children are laid out in.
package dev.vfyjxf.taffy.style;

public enum FlexDirection {
    ROW, COLUMN, ROW_REVERSE, COLUMN_REVERSE
}
