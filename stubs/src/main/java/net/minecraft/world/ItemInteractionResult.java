// Stand-in for Minecraft 1.21.1 net.minecraft.world.ItemInteractionResult: the outcome of using an item on a block.
package net.minecraft.world;

/**
 * Lacks Minecraft's CONSUME_PARTIAL value.
 */
public enum ItemInteractionResult {
    SUCCESS,
    CONSUME,
    SKIP_DEFAULT_BLOCK_INTERACTION,
    PASS_TO_DEFAULT_BLOCK_INTERACTION,
    FAIL;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
