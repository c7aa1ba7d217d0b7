// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.ui.elements.Button: an element with optional text and click handlers.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import net.minecraft.network.chat.Component;

public class Button extends UIElement {
    private final List<Consumer<UIEvent>> clickHandlers = new ArrayList<>();
    private final ButtonStyle buttonStyle = new ButtonStyle();
    private Component text;

    public Button() {
    }

    public Button setText(Component text) {
        this.text = text;
        return this;
    }

    /** The text, or null after noText() or if never set. */
    public Component getText() {
        return text;
    }

    public Button noText() {
        this.text = null;
        return this;
    }

    public Button setOnClick(Consumer<UIEvent> handler) {
        clickHandlers.add(handler);
        return this;
    }

    /** Test helper: runs every click handler, in the order added, each with a new UIEvent. */
    public void click() {
        for (Consumer<UIEvent> handler : new ArrayList<>(clickHandlers)) {
            handler.accept(new UIEvent());
        }
    }

    public Button buttonStyle(Consumer<ButtonStyle> consumer) {
        consumer.accept(buttonStyle);
        return this;
    }

    public ButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    public static class ButtonStyle {
        private IGuiTexture baseTexture;
        private IGuiTexture hoverTexture;
        private IGuiTexture pressedTexture;

        public ButtonStyle baseTexture(IGuiTexture texture) {
            this.baseTexture = texture;
            return this;
        }

        public ButtonStyle hoverTexture(IGuiTexture texture) {
            this.hoverTexture = texture;
            return this;
        }

        public ButtonStyle pressedTexture(IGuiTexture texture) {
            this.pressedTexture = texture;
            return this;
        }

        public IGuiTexture getBaseTexture() {
            return baseTexture;
        }

        public IGuiTexture getHoverTexture() {
            return hoverTexture;
        }

        public IGuiTexture getPressedTexture() {
            return pressedTexture;
        }
    }
}
