// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.AttachedStemBlock: a plant block type that is not a crop.
package net.minecraft.world.level.block;

public class AttachedStemBlock extends BushBlock {
    public AttachedStemBlock(Properties properties) {
        super(properties);
    }
}
