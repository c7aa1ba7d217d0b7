/*
 * Registers every block and item the tests use as testcrops ids, all from the mod constructor.
 * crop pairs a SeededCrop with a seed block item, plant builds a FruitingPlant whose state is
 * exactly the given properties and then sets its fields, and blockItem registers a block with an
 * item of the same path. item registers a new item as a side effect while arguments are evaluated,
 * so seed, tool and fruit items come into being the first time a path is named, and each path is
 * named once.
 */
package com.belrivik.testmod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.fml.common.Mod;

/** The tests' source mod: the crop blocks, seeds, supports and soils that crop mods add to the game. */
@Mod("testcrops")
public final class TestCrops {
    /**
     * VARIETY is used by hop stems; STAGE, 0 to 3, is named stage so that FruitingPlant finds it
     * as the passion vine's growth property.
     */
    public static final EnumProperty<Variety> VARIETY = EnumProperty.create("variety", Variety.class);
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 3);

    public enum Variety implements StringRepresentable {
        GREEN, GOLD;

        @Override
        public String getSerializedName() {
            // Lower-case names serialize as green and gold.
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public TestCrops() {
        crop("tomatoes", "tomato_seeds", new SeededCrop(item("tomato")));
        // A null produce uses plain block properties.
        crop("tea_sapling", "tea_seeds", new SeededCrop(null));
        crop("melon_vine", "melon_seeds", new MelonStemBlock());
        crop("rice", "rice_seeds", new SeededCrop(item("rice_grain")));
        crop("wild_rice", "wild_rice_seeds", new SeededCrop(null));
        crop("cranberries", "cranberry_seeds", new SeededCrop(item("cranberry")));
        crop("peppers", "pepper_seeds", new SeededCrop(null));
        blockItem("bog_soil", new Block(Properties.of()));
        // Trellis and canopy frame are both TrellisPost blocks, distinct instances, so neither
        // counts as the other below it.
        blockItem("trellis", new TrellisPost(Properties.of()));
        blockItem("canopy_frame", new TrellisPost(Properties.of()));
        // Grapes need shears and fall back to age 0; kiwi, hops and passion fruit have no tool and
        // are harvested by hand.
        plant("grape_vine", item("grape_seeds"), Items.SHEARS, item("grapes"), 0, 0, BlockStateProperties.AGE_3);
        plant("kiwi_lattice", item("kiwi_seeds"), null, item("kiwi"), 1, 1, BlockStateProperties.AGE_3,
                BlockStateProperties.HORIZONTAL_FACING);
        // resetAge 1 leaves a harvested hop stem seeded, and firstGrowingAge 1 keeps an unseeded
        // one from growing.
        plant("hop_stem", item("hop_seeds"), null, item("hops"), 1, 1, BlockStateProperties.AGE_4, VARIETY);
        plant("passion_vine", item("passion_seeds"), null, item("passion_fruit"), 0, 0, STAGE);
        // Puts the kiwi lattice item under the testcrops lattices tag.
        BuiltInRegistries.ITEM.addToTag(TagKey.create(Registries.ITEM, id("lattices")),
                BuiltInRegistries.ITEM.get(id("kiwi_lattice")));
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("testcrops", path);
    }

    private static Item item(String path) {
        return Registry.register(BuiltInRegistries.ITEM, id(path), new Item(new Item.Properties()));
    }

    private static Item blockItem(String path, Block block) {
        Registry.register(BuiltInRegistries.BLOCK, id(path), block);
        return Registry.register(BuiltInRegistries.ITEM, id(path), new BlockItem(block, new Item.Properties()));
    }

    private static void crop(String path, String seedPath, SeededCrop block) {
        Registry.register(BuiltInRegistries.BLOCK, id(path), block);
        // The seed is a block item that places this crop, and getBaseSeedId returns it.
        block.seed = Registry.register(BuiltInRegistries.ITEM, id(seedPath), new BlockItem(block, new Item.Properties()));
    }

    private static void plant(String path, Item seed, Item tool, Item fruit, int resetAge, int firstGrowingAge,
                              Property<?>... stateProperties) {
        // createBlockStateDefinition runs inside the block's constructor, before the fields below
        // are set, so it adds the captured stateProperties array.
        FruitingPlant plant = new FruitingPlant(Properties.of()) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(stateProperties);
            }
        };
        // Set after construction; FruitingPlant reads them only when the plant is used.
        plant.seed = seed;
        plant.tool = tool;
        plant.fruit = fruit;
        plant.resetAge = resetAge;
        plant.firstGrowingAge = firstGrowingAge;
        blockItem(path, plant);
    }

    /** A crop block whose seed is its own seed item and whose produce is optional. */
    public static class SeededCrop extends CropBlock {
        Item seed;

        SeededCrop(Item produce) {
            super(produce == null ? Properties.of() : Properties.of().produce(produce));
        }

        @Override
        protected ItemLike getBaseSeedId() {
            // Set by crop right after the block is registered, and null before that.
            return seed;
        }
    }

    /** A crop block named like a stem, which discovery must leave out. */
    public static final class MelonStemBlock extends SeededCrop {
        MelonStemBlock() {
            super(null);
        }
    }
}
