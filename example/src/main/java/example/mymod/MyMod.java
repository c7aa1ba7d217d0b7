// Example source mod: what installing a crop mod adds to the game, a rice crop and a tomato crop with their seeds.
package example.mymod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.common.Mod;

/**
 * Registers both crops while the mod is constructed; each crop() call adds one block and one seeds
 * item under the mymod namespace.
 */
@Mod("mymod")
public final class MyMod {
    public MyMod() {
        crop("rice");
        crop("tomatoes");
    }

    /**
     * Registers the block as mymod:<name>, then its seeds as mymod:<name>_seeds, so "rice" gives
     * mymod:rice and mymod:rice_seeds. The block must be registered first because the BlockItem is
     * built around it.
     */
    private static void crop(String name) {
        SeededCrop block = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("mymod", name),
                new SeededCrop());
        block.seed = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("mymod", name + "_seeds"),
                new BlockItem(block, new Item.Properties()));
    }

    /** A crop whose seed is its own item, as a crop mod's crop block declares it. */
    private static final class SeededCrop extends CropBlock {
        /**
         * Null until crop() stores the registered seeds item, so getBaseSeedId returns null before
         * that.
         */
        private Item seed;

        SeededCrop() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        protected ItemLike getBaseSeedId() {
            // Returns the item whose BlockItem places this block, so block and seed point at each
            // other.
            return seed;
        }
    }
}
