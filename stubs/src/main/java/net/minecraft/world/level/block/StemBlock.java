// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.StemBlock: a plant block type that is not a crop.
package net.minecraft.world.level.block;

/**
 * Not bonemealable here, unlike Minecraft's stem, which implements BonemealableBlock to grow.
 */
public class StemBlock extends BushBlock {
    public StemBlock(Properties properties) {
        super(properties);
    }
}
