// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.Blocks: the vanilla blocks the mod and the host use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable().noLootTable()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of()));
    public static final Block DIRT = register("dirt", new Block(Properties.of()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of()));
    public static final Block PODZOL = register("podzol", new Block(Properties.of()));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of()));
    public static final Block MYCELIUM = register("mycelium", new Block(Properties.of()));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of()));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of()));
    public static final Block SAND = register("sand", new Block(Properties.of()));
    /**
     * A plain Block here, where Minecraft uses a LiquidBlock that flows.
     */
    public static final Block WATER = register("water",
            new Block(Properties.of().noCollission().replaceable().noLootTable().liquid(FluidState.WATER)));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(Properties.of().noCollission().replaceable()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of()));
    /**
     * Mature wheat drops one seed and one wheat here; Minecraft's loot table can give extra seeds.
     */
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().produce(() -> Items.WHEAT)));
    /**
     * An anonymous CropBlock with no produce, so a mature crop drops one carrot; Minecraft uses
     * CarrotBlock, whose loot table gives several.
     */
    public static final Block CARROTS = register("carrots", new CropBlock(Properties.of()) {
        @Override
        protected net.minecraft.world.level.ItemLike getBaseSeedId() {
            return Items.CARROT;
        }
    });
    public static final Block POTATOES = register("potatoes", new CropBlock(Properties.of()) {
        @Override
        protected net.minecraft.world.level.ItemLike getBaseSeedId() {
            return Items.POTATO;
        }
    });
    public static final Block BEETROOTS = register("beetroots", new CropBlock(Properties.of().produce(() -> Items.BEETROOT)) {
        @Override
        protected net.minecraft.world.level.ItemLike getBaseSeedId() {
            return Items.BEETROOT_SEEDS;
        }
    });

    private Blocks() {
    }

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(path), block);
    }

    /** Forces the vanilla blocks to register. */
    public static void bootstrap() {
    }
}
