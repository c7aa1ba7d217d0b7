// Stand-in for Taffy dev.vfyjxf.taffy.style.AlignContent: how children or lines are distributed along an axis.
package dev.vfyjxf.taffy.style;

public enum AlignContent {
    START, END, CENTER, STRETCH, SPACE_BETWEEN, SPACE_AROUND
}
