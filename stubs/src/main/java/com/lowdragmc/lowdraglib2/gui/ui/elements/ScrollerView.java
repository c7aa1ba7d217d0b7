// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView: a scrolling container whose content children are plain children.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import java.util.function.Consumer;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;

public class ScrollerView extends UIElement {
    private final ScrollerViewStyle scrollerStyle = new ScrollerViewStyle();

    public ScrollerView() {
    }

    public ScrollerView scrollerStyle(Consumer<ScrollerViewStyle> consumer) {
        consumer.accept(scrollerStyle);
        return this;
    }

    public ScrollerViewStyle getScrollerStyle() {
        return scrollerStyle;
    }

    /** Adds the child to the view's content; here it simply becomes a child of this view. */
    public ScrollerView addScrollViewChild(UIElement child) {
        addChild(child);
        return this;
    }

    public static class ScrollerViewStyle {
        private ScrollerMode mode;

        public ScrollerViewStyle mode(ScrollerMode mode) {
            this.mode = mode;
            return this;
        }

        public ScrollerMode getMode() {
            return mode;
        }
    }
}
