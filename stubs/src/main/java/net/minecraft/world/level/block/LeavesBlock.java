// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.LeavesBlock: a plant block type that is not a crop.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock(Properties properties) {
        super(properties);
    }
}
