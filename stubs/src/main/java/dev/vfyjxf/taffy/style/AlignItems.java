// Stand-in for Taffy dev.vfyjxf.taffy.style.AlignItems: how children sit on the cross axis.
package dev.vfyjxf.taffy.style;

public enum AlignItems {
    START, END, CENTER, STRETCH, BASELINE
}
