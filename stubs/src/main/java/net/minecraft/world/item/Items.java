// Stand-in for Minecraft 1.21.1 net.minecraft.world.item.Items: the vanilla items the mod and the host use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item GRASS_BLOCK = block("grass_block", Blocks.GRASS_BLOCK);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item COARSE_DIRT = block("coarse_dirt", Blocks.COARSE_DIRT);
    public static final Item PODZOL = block("podzol", Blocks.PODZOL);
    public static final Item ROOTED_DIRT = block("rooted_dirt", Blocks.ROOTED_DIRT);
    public static final Item MYCELIUM = block("mycelium", Blocks.MYCELIUM);
    public static final Item DIRT_PATH = block("dirt_path", Blocks.DIRT_PATH);
    public static final Item FARMLAND = block("farmland", Blocks.FARMLAND);
    public static final Item SAND = block("sand", Blocks.SAND);
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item SHORT_GRASS = block("short_grass", Blocks.SHORT_GRASS);
    public static final Item WHEAT_SEEDS = block("wheat_seeds", Blocks.WHEAT);
    public static final Item WHEAT = item("wheat", new Item(new Item.Properties()));
    public static final Item CARROT = block("carrot", Blocks.CARROTS);
    public static final Item POTATO = block("potato", Blocks.POTATOES);
    public static final Item BEETROOT_SEEDS = block("beetroot_seeds", Blocks.BEETROOTS);
    public static final Item BEETROOT = item("beetroot", new Item(new Item.Properties()));
    /**
     * A plain Item here, while Minecraft's bone meal is a BoneMealItem that grows bonemealable
     * blocks on use.
     */
    public static final Item BONE_MEAL = item("bone_meal", new Item(new Item.Properties()));
    /**
     * A plain item capped at one per stack here; Minecraft's shears are a ShearsItem with
     * durability and a tool component.
     */
    public static final Item SHEARS = item("shears", new Item(new Item.Properties().stacksTo(1)));

    private Items() {
    }

    private static Item block(String path, Block block) {
        return item(path, new BlockItem(block, new Item.Properties()));
    }

    private static Item item(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), item);
    }

    /** Forces the vanilla items to register. */
    public static void bootstrap() {
    }
}
