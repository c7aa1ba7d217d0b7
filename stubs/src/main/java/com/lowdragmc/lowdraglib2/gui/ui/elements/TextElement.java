// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement: an element that keeps its text and text style.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import java.util.function.Consumer;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;

import net.minecraft.network.chat.Component;

public class TextElement extends UIElement {
    private final TextStyle textStyle = new TextStyle();
    private Component text;

    public TextElement setText(Component text) {
        this.text = text;
        return this;
    }

    public Component getText() {
        return text;
    }

    public TextElement textStyle(Consumer<TextStyle> consumer) {
        consumer.accept(textStyle);
        return this;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public static class TextStyle {
        private Integer textColor;
        private Boolean textShadow;
        private Horizontal textAlignHorizontal;
        private Vertical textAlignVertical;

        public TextStyle textColor(int color) {
            this.textColor = color;
            return this;
        }

        public TextStyle textShadow(boolean shadow) {
            this.textShadow = shadow;
            return this;
        }

        public TextStyle textAlignHorizontal(Horizontal align) {
            this.textAlignHorizontal = align;
            return this;
        }

        public TextStyle textAlignVertical(Vertical align) {
            this.textAlignVertical = align;
            return this;
        }

        /** The colour set, or null if never set. */
        public Integer getTextColor() {
            return textColor;
        }

        /** The shadow flag set, or null if never set. */
        public Boolean getTextShadow() {
            return textShadow;
        }

        public Horizontal getTextAlignHorizontal() {
            return textAlignHorizontal;
        }

        public Vertical getTextAlignVertical() {
            return textAlignVertical;
        }
    }
}
