// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen: a screen that shows a ModularUI.
package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModularUIScreen extends Screen {
    private final ModularUI modularUI;

    public ModularUIScreen(ModularUI ui, Component title) {
        super(title);
        this.modularUI = ui;
    }

    public ModularUI getModularUI() {
        return modularUI;
    }
}
