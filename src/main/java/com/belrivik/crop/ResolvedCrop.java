/*
 * Turns a CropSpec's ids into blocks and items once through the built-in registries, then answers
 * every block-state question the work code asks: is this the crop's plant, its produce, its fruit,
 * its support or its soil, and is it ripe. Everything except plant_tag is resolved in the
 * constructor; plantTagItems reads the live tag on each call. Air means "none" throughout:
 * unresolved single ids stay air and never match, and unresolved list entries are dropped.
 * resolve() is the only way to create one, and it returns empty when the crop's source mod is not
 * loaded.
 */
package com.belrivik.crop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.fml.ModList;

/**
 * A JSON crop definition with its ids looked up in the registries. Ids that did not resolve read as air.
 */
public final class ResolvedCrop {
    /**
     * The definition this was resolved from; the flags and the layout are read from it on each
     * call rather than copied.
     */
    private final CropSpec spec;
    private final Item seed;
    private final Block plantBlock;
    private final List<Block> growthBlocks;
    private final List<Block> harvestBlocks;
    private final Block produceBlock;
    private final Block fruitBlock;
    private final Block supportBlock;
    private final Item fruitItem;
    private final List<Block> soilBlocks;
    private final List<Block> soilExclude;
    /**
     * soil_item followed by the items of soil_blocks, without duplicates or air; filled once in
     * the constructor.
     */
    private final List<Item> soilItems;

    private ResolvedCrop(CropSpec spec, Item seed) {
        this.spec = spec;
        this.seed = seed;
        // An explicit plant_block wins; otherwise a seed that is a BlockItem supplies the block it
        // places, as mymod's seeds place their crop block; otherwise the plant is air.
        this.plantBlock = spec.plantBlockId() != null ? block(spec.plantBlockId())
                : seed instanceof BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
        this.growthBlocks = blocks(spec.growthBlockIds());
        this.harvestBlocks = blocks(spec.extraHarvestBlockIds());
        this.produceBlock = block(spec.produceBlockId());
        this.fruitBlock = block(spec.fruitBlockId());
        this.supportBlock = block(spec.supportBlockId());
        this.fruitItem = item(spec.fruitItemId());
        this.soilBlocks = blocks(spec.soilBlockIds());
        this.soilExclude = blocks(spec.soilExcludeIds());
        // soil_item goes first if it resolved; each soil block's item is added only if it is not
        // air and not already listed, so a soil_item that equals a soil block's item appears once.
        List<Item> items = new ArrayList<>();
        Item soilItem = item(spec.soilItemId());
        if (soilItem != Items.AIR) {
            items.add(soilItem);
        }
        for (Block soil : soilBlocks) {
            if (soil.asItem() != Items.AIR && !items.contains(soil.asItem())) {
                items.add(soil.asItem());
            }
        }
        this.soilItems = List.copyOf(items);
    }

    /**
     * Empty when the crop's source mod is not installed (the mod list has no such mod); otherwise the crop, whose
     * seed reads as air when its item is not registered.
     */
    public static Optional<ResolvedCrop> resolve(CropSpec def) {
        // A definition whose source is "mymod" therefore resolves only while mymod is loaded; an
        // unregistered seed still gives a crop, with air as its seed.
        return ModList.get().getModContainerById(def.sourceModId()).isEmpty() ? Optional.empty()
                : Optional.of(new ResolvedCrop(def, item(def.seedId())));
    }

    private static Block block(ResourceLocation id) {
        // The block registry returns air for an id it does not know, so an unknown id and a
        // missing one both read as air.
        return id == null ? Blocks.AIR : BuiltInRegistries.BLOCK.get(id);
    }

    private static Item item(ResourceLocation id) {
        return id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
    }

    /**
     * Unresolved ids are dropped rather than kept as air, so the lists hold only real blocks.
     */
    private static List<Block> blocks(List<ResourceLocation> ids) {
        List<Block> out = new ArrayList<>();
        for (ResourceLocation id : ids) {
            Block block = block(id);
            if (block != Blocks.AIR) {
                out.add(block);
            }
        }
        return List.copyOf(out);
    }

    /** Air stands for "none" and never matches. */
    private static boolean is(BlockState state, Block block) {
        // Guarding against air makes an unset or unresolved block never match, even against an
        // actual air state.
        return state != null && block != null && block != Blocks.AIR && state.is(block);
    }

    public CropSpec spec() {
        return spec;
    }

    public String id() {
        return spec.id();
    }

    public Item seed() {
        return seed;
    }

    public Block plantBlock() {
        return plantBlock;
    }

    /** "name_key", else the seed's description id. */
    public String translationKey() {
        // A blank name_key counts as unset; with an air seed this gives air's description id.
        return spec.nameKey() != null && !spec.nameKey().isBlank() ? spec.nameKey() : seed.getDescriptionId();
    }

    public String sourceModId() {
        return spec.sourceModId();
    }

    /** The plant block's default state with plant_properties applied, waterlogged when "waterlog" is set. */
    public BlockState plantState() {
        // Properties are applied to the default state first; waterlogging is added only if the
        // resulting state has the property, so "waterlog" on a block without it is ignored.
        BlockState state = applyPlantPropertiesTo(plantBlock.defaultBlockState());
        return spec.waterlogOnPlant() && state.hasProperty(BlockStateProperties.WATERLOGGED)
                ? state.setValue(BlockStateProperties.WATERLOGGED, true)
                : state;
    }

    public boolean isStem() {
        return spec.layout() == CropLayout.STEM;
    }

    public boolean isTrellis() {
        return spec.layout() == CropLayout.TRELLIS;
    }

    public boolean isLattice() {
        return spec.layout() == CropLayout.LATTICE;
    }

    public boolean isVineStack() {
        return spec.layout() == CropLayout.VINE_STACK;
    }

    public boolean isCanopy() {
        return spec.layout() == CropLayout.CANOPY;
    }

    /** Trellis, lattice and vine-stack crops are all worked by TrellisCropWork. */
    public boolean isTrellisWork() {
        return isTrellis() || isLattice() || isVineStack();
    }

    /** The plant block, or one of the growth_blocks or harvest_blocks. */
    public boolean isOwnPlant(BlockState state) {
        // Any one of the three matches, and air entries never match.
        return is(state, plantBlock) || growthBlocks.stream().anyMatch(b -> is(state, b))
                || harvestBlocks.stream().anyMatch(b -> is(state, b));
    }

    /** The produce block. */
    public boolean isProduce(BlockState state) {
        return is(state, produceBlock);
    }

    /** An own plant, or for trellis crops a fruit, at its max age; any age when harvest_max_age is false. */
    public boolean isMatureFull(BlockState state) {
        // && binds tighter than ||, so fruit counts only for trellis crops, while the plant,
        // growth and harvest blocks count for every layout.
        boolean candidate = isOwnPlant(state) || isTrellis() && isFruit(state);
        // With harvest_max_age false the candidate is ripe at any age; otherwise CropAge.isMaxAge
        // decides.
        return candidate && (!spec.harvestMaxAge() || CropAge.isMaxAge(state));
    }

    /** True when soil_blocks, soil_tag or soil_item is given. */
    public boolean usesCustomSoil() {
        // Any one of the three soil fields turns custom soil on, even if its id fails to resolve.
        return !spec.soilBlockIds().isEmpty() || spec.soilTagId() != null || spec.soilItemId() != null;
    }

    /** A soil_blocks or soil_tag block that soil_exclude does not name. */
    public boolean matchesSoil(BlockState state) {
        // The tag is created from the id on each call, so it reflects the tag contents at the time
        // of the check; exclusion is applied after the list or tag match.
        boolean listed = soilBlocks.stream().anyMatch(b -> is(state, b))
                || spec.soilTagId() != null && state.is(TagKey.create(Registries.BLOCK, spec.soilTagId()));
        return listed && !isExcludedSoil(state);
    }

    public boolean isExcludedSoil(BlockState state) {
        return soilExclude.stream().anyMatch(b -> is(state, b));
    }

    /** soil_item first, then the items of the soil blocks, in order. */
    public List<Item> soilItems() {
        return soilItems;
    }

    public Item soilItem() {
        // Air when no soil item resolved, so callers compare against air for "none".
        return soilItems.isEmpty() ? Items.AIR : soilItems.get(0);
    }

    public Item fruitItem() {
        return fruitItem;
    }

    public Block fruitBlock() {
        return fruitBlock;
    }

    public Block supportBlock() {
        return supportBlock;
    }

    public boolean isFruit(BlockState state) {
        return is(state, fruitBlock);
    }

    public boolean isSupport(BlockState state) {
        return is(state, supportBlock);
    }

    /** The plant block; for vine stacks also the support block, whose stems count as vines. */
    public boolean isVine(BlockState state) {
        // For non-vine-stack layouts only the plant block counts as a vine.
        return is(state, plantBlock) || isVineStack() && is(state, supportBlock);
    }

    /** The items of plant_tag, in tag order; read on each call, since tags bind after the crops load. */
    public List<Item> plantTagItems() {
        // A fresh list each call; an unset or unknown tag gives an empty list.
        List<Item> items = new ArrayList<>();
        if (spec.plantTagId() != null) {
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, spec.plantTagId()))) {
                items.add(holder.value());
            }
        }
        return items;
    }

    /** A block placed by one of the plant_tag items. */
    public boolean matchesLattice(BlockState state) {
        // Reads the tag again on each call and matches only tag items that place a block.
        for (Item item : plantTagItems()) {
            if (item instanceof BlockItem blockItem && is(state, blockItem.getBlock())) {
                return true;
            }
        }
        return false;
    }

    public boolean plantMature() {
        return spec.plantMature();
    }

    public Map<String, String> plantProperties() {
        return spec.plantProperties();
    }

    /**
     * Sets each named property to the named value where the state has it. Gives the same instance when nothing
     * changes, so callers may compare by identity.
     */
    public BlockState applyPlantPropertiesTo(BlockState state) {
        // Each entry is checked against every property of the state; an unknown name or a value
        // the property cannot parse leaves the state as it is. For wheat, {"age":"7"} gives age 7,
        // while {"age":"x"} returns the very same instance.
        BlockState out = state;
        for (Map.Entry<String, String> entry : spec.plantProperties().entrySet()) {
            for (Property<?> property : out.getProperties()) {
                if (property.getName().equals(entry.getKey())) {
                    out = withValue(out, property, entry.getValue());
                }
            }
        }
        return out;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        // getValue parses the text with the property's own value names, and an equal value keeps
        // the instance unchanged.
        Optional<T> value = property.getValue(text);
        return value.isPresent() && !value.get().equals(state.getValue(property))
                ? state.setValue(property, value.get())
                : state;
    }

    /**
     * True when a block or item that the layout needs did not resolve: the support block of trellis, vine-stack and
     * canopy crops, the fruit block of trellis crops, the lattice items of lattice crops, or every soil item and soil
     * block of a custom-soil crop.
     */
    public boolean isMissing() {
        // Each layout checks only what it needs: a trellis needs support and fruit, vine stacks
        // and canopies need support, lattices need at least one tag item, and other layouts need
        // nothing here.
        boolean layoutMissing = switch (spec.layout()) {
            case TRELLIS -> supportBlock == Blocks.AIR || fruitBlock == Blocks.AIR;
            case VINE_STACK, CANOPY -> supportBlock == Blocks.AIR;
            case LATTICE -> plantTagItems().isEmpty();
            default -> false;
        };
        // Custom soil counts as missing only when nothing usable is left: a soil_item that
        // resolved to air, no resolved soil blocks and no tag together make it missing.
        return layoutMissing || usesCustomSoil() && soilItems.isEmpty() && soilBlocks.isEmpty() && spec.soilTagId() == null;
    }
}
