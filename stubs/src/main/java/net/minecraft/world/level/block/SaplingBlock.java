// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.SaplingBlock: a plant block type that is not a crop.
package net.minecraft.world.level.block;

/**
 * Not bonemealable here, unlike Minecraft's sapling, which implements BonemealableBlock to grow a
 * tree.
 */
public class SaplingBlock extends BushBlock {
    public SaplingBlock(Properties properties) {
        super(properties);
    }
}
