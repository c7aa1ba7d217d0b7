// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.ui.UIElement: a node of the UI tree that records its styles, classes and children.
package com.lowdragmc.lowdraglib2.gui.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import com.lowdragmc.lowdraglib2.gui.ui.style.BasicStyle;
import com.lowdragmc.lowdraglib2.gui.ui.style.LayoutStyle;

public class UIElement {
    private final List<UIElement> children = new ArrayList<>();
    private final Set<String> classes = new LinkedHashSet<>();
    private final LayoutStyle layoutStyle = new LayoutStyle();
    private final BasicStyle style = new BasicStyle();
    private UIElement parent;

    public UIElement() {
    }

    public UIElement layout(Consumer<LayoutStyle> consumer) {
        consumer.accept(layoutStyle);
        return this;
    }

    public UIElement style(Consumer<BasicStyle> consumer) {
        consumer.accept(style);
        return this;
    }

    public UIElement addClass(String name) {
        classes.add(name);
        return this;
    }

    public UIElement addChild(UIElement child) {
        children.add(child);
        child.parent = this;
        return this;
    }

    public void clearAllChildren() {
        for (UIElement child : children) {
            child.parent = null;
        }
        children.clear();
    }

    public List<UIElement> getChildren() {
        return children;
    }

    public Set<String> getClasses() {
        return classes;
    }

    public LayoutStyle getLayoutStyle() {
        return layoutStyle;
    }

    public BasicStyle getStyle() {
        return style;
    }

    public UIElement getParent() {
        return parent;
    }

    /** Test helper: every element below this one, depth first (an element's children come before its next sibling). */
    public List<UIElement> descendants() {
        List<UIElement> out = new ArrayList<>();
        collect(this, out);
        return out;
    }

    private static void collect(UIElement element, List<UIElement> out) {
        for (UIElement child : element.children) {
            out.add(child);
            collect(child, out);
        }
    }
}
