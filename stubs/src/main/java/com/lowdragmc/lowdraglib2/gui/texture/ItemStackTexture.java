// Stand-in for LDLib2 com.lowdragmc.lowdraglib2.gui.texture.ItemStackTexture: a texture showing an item stack.
package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.world.item.ItemStack;

public record ItemStackTexture(ItemStack stack) implements IGuiTexture {
    public ItemStack getStack() {
        return stack;
    }
}
