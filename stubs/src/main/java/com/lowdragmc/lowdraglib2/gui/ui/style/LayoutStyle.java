// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.ui.style.LayoutStyle: records each layout property set, by name.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.LinkedHashMap;
import java.util.Map;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;

public class LayoutStyle {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The value last set under the setter's name (numbers are kept as Float), or null. */
    public Object get(String name) {
        return values.get(name);
    }

    private LayoutStyle set(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public LayoutStyle widthPercent(float v) {
        return set("widthPercent", v);
    }

    public LayoutStyle heightPercent(float v) {
        return set("heightPercent", v);
    }

    public LayoutStyle paddingAll(float v) {
        return set("paddingAll", v);
    }

    public LayoutStyle maxWidth(float v) {
        return set("maxWidth", v);
    }

    public LayoutStyle height(float v) {
        return set("height", v);
    }

    public LayoutStyle gapAll(float v) {
        return set("gapAll", v);
    }

    public LayoutStyle flex(float v) {
        return set("flex", v);
    }

    public LayoutStyle minHeight(float v) {
        return set("minHeight", v);
    }

    public LayoutStyle maxHeight(float v) {
        return set("maxHeight", v);
    }

    public LayoutStyle flexShrink(float v) {
        return set("flexShrink", v);
    }

    public LayoutStyle paddingLeft(float v) {
        return set("paddingLeft", v);
    }

    public LayoutStyle paddingRight(float v) {
        return set("paddingRight", v);
    }

    public LayoutStyle paddingTop(float v) {
        return set("paddingTop", v);
    }

    public LayoutStyle paddingBottom(float v) {
        return set("paddingBottom", v);
    }

    public LayoutStyle width(float v) {
        return set("width", v);
    }

    public LayoutStyle left(float v) {
        return set("left", v);
    }

    public LayoutStyle top(float v) {
        return set("top", v);
    }

    public LayoutStyle alignItems(AlignItems v) {
        return set("alignItems", v);
    }

    public LayoutStyle justifyContent(AlignContent v) {
        return set("justifyContent", v);
    }

    public LayoutStyle flexDirection(FlexDirection v) {
        return set("flexDirection", v);
    }

    public LayoutStyle positionType(TaffyPosition v) {
        return set("positionType", v);
    }
}
