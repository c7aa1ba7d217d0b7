// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.ui.elements.TextField: a text input that keeps its text and tells a responder of changes.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import java.util.function.Consumer;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import net.minecraft.network.chat.Component;

public class TextField extends UIElement {
    private final TextFieldStyle textFieldStyle = new TextFieldStyle();
    private Consumer<String> textResponder;
    private String text = "";

    public TextField() {
    }

    /** Any text is accepted; the stand-in never filters input. */
    public TextField setAnyString() {
        return this;
    }

    public TextField setTextResponder(Consumer<String> responder) {
        this.textResponder = responder;
        return this;
    }

    /** Stores the text; if it differs from the current text, calls the responder with it (how a test types). */
    public TextField setText(String newText) {
        String value = newText == null ? "" : newText;
        boolean changed = !value.equals(text);
        this.text = value;
        if (changed && textResponder != null) {
            textResponder.accept(value);
        }
        return this;
    }

    public String getText() {
        return text;
    }

    public TextField textFieldStyle(Consumer<TextFieldStyle> consumer) {
        consumer.accept(textFieldStyle);
        return this;
    }

    public TextFieldStyle getTextFieldStyle() {
        return textFieldStyle;
    }

    public static class TextFieldStyle {
        private Float fontSize;
        private Integer textColor;
        private Integer cursorColor;
        private Boolean textShadow;
        private Component placeholder;
        private IGuiTexture focusOverlay;

        public TextFieldStyle fontSize(float size) {
            this.fontSize = size;
            return this;
        }

        public TextFieldStyle textColor(int color) {
            this.textColor = color;
            return this;
        }

        public TextFieldStyle cursorColor(int color) {
            this.cursorColor = color;
            return this;
        }

        public TextFieldStyle textShadow(boolean shadow) {
            this.textShadow = shadow;
            return this;
        }

        public TextFieldStyle placeholder(Component placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public TextFieldStyle focusOverlay(IGuiTexture texture) {
            this.focusOverlay = texture;
            return this;
        }

        public Component getPlaceholder() {
            return placeholder;
        }

        public Float getFontSize() {
            return fontSize;
        }

        public Integer getTextColor() {
            return textColor;
        }

        public Integer getCursorColor() {
            return cursorColor;
        }

        public Boolean getTextShadow() {
            return textShadow;
        }

        public IGuiTexture getFocusOverlay() {
            return focusOverlay;
        }
    }
}
