/*
 * Holds one crop definition read from JSON as plain ids and flags, before any registry lookup, and
 * builds it through a Builder. Every Builder setter overwrites its field, so the last call wins,
 * and list and map setters store their own copies. build() checks the few required fields and
 * fills in defaults. ResolvedCrop later turns the ids into blocks and items, and CropHarvest reads
 * harvestHeight directly.
 */
package com.belrivik.crop;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * One crop definition as a JSON file gives it, ids not yet looked up. {@link ResolvedCrop} looks them up.
 */
public record CropSpec(String id,
                       String sourceModId,
                       String sourcePrefix,
                       ResourceLocation seedId,
                       ResourceLocation plantBlockId,
                       List<ResourceLocation> extraHarvestBlockIds,
                       List<ResourceLocation> growthBlockIds,
                       CropLayout layout,
                       ResourceLocation produceBlockId,
                       boolean waterlogOnPlant,
                       boolean allowNonCropBlock,
                       int harvestHeight,
                       boolean harvestMaxAge,
                       ResourceLocation fruitBlockId,
                       ResourceLocation supportBlockId,
                       ResourceLocation plantTagId,
                       ResourceLocation soilTagId,
                       ResourceLocation soilItemId,
                       ResourceLocation fruitItemId,
                       List<ResourceLocation> soilExcludeIds,
                       List<ResourceLocation> soilBlockIds,
                       boolean plantMature,
                       Map<String, String> plantProperties,
                       boolean fillFarmland,
                       boolean replaceSoil,
                       boolean noSoil,
                       boolean allowWaterTrough,
                       boolean hidden,
                       boolean noWater,
                       String nameKey) {

    /**
     * The id is fixed here; every other field starts at the Builder's defaults until a setter sets
     * it.
     */
    public static Builder builder(String cropId) {
        return new Builder(cropId);
    }

    /**
     * Not thread-safe; one builder is filled and built by one caller.
     */
    public static final class Builder {
        private final String id;
        private String sourceModId;
        private String sourcePrefix;
        private ResourceLocation seedId;
        private ResourceLocation plantBlockId;
        private List<ResourceLocation> extraHarvestBlockIds = List.of();
        private List<ResourceLocation> growthBlockIds = List.of();
        /**
         * FULL unless layout() sets another value; build() also maps a null layout back to FULL.
         */
        private CropLayout layout = CropLayout.FULL;
        private ResourceLocation produceBlockId;
        private boolean waterlogOnPlant;
        private boolean allowNonCropBlock;
        /**
         * 0 means the planted cell itself is harvested; build() rejects negative values.
         */
        private int harvestHeight;
        /**
         * The only flag that defaults to true: unless turned off, ResolvedCrop.isMatureFull
         * requires the plant's max age.
         */
        private boolean harvestMaxAge = true;
        private ResourceLocation fruitBlockId;
        private ResourceLocation supportBlockId;
        private ResourceLocation plantTagId;
        private ResourceLocation soilTagId;
        private ResourceLocation soilItemId;
        private ResourceLocation fruitItemId;
        private List<ResourceLocation> soilExcludeIds = List.of();
        private List<ResourceLocation> soilBlockIds = List.of();
        private boolean plantMature;
        /**
         * An empty map means plantState() is the plant block's default state.
         */
        private Map<String, String> plantProperties = Map.of();
        private boolean fillFarmland;
        private boolean replaceSoil;
        private boolean noSoil;
        private boolean allowWaterTrough;
        private boolean hidden;
        private boolean noWater;
        /**
         * Null or blank makes ResolvedCrop.translationKey fall back to the seed's description id.
         */
        private String nameKey;

        private Builder(String id) {
            this.id = id;
        }

        public Builder sourceModId(String value) {
            sourceModId = value;
            return this;
        }

        public Builder sourcePrefix(String value) {
            sourcePrefix = value;
            return this;
        }

        public Builder seedId(ResourceLocation value) {
            seedId = value;
            return this;
        }

        public Builder plantBlockId(ResourceLocation value) {
            plantBlockId = value;
            return this;
        }

        public Builder extraHarvestBlockIds(List<ResourceLocation> value) {
            // List.copyOf takes a snapshot, so later changes to the caller's list do not reach the
            // spec; it throws NullPointerException for a null list or a null element.
            extraHarvestBlockIds = List.copyOf(value);
            return this;
        }

        public Builder growthBlockIds(List<ResourceLocation> value) {
            // Same snapshot rule as the other list setters; an empty list adds no growth blocks.
            growthBlockIds = List.copyOf(value);
            return this;
        }

        public Builder layout(CropLayout value) {
            layout = value;
            return this;
        }

        public Builder produceBlockId(ResourceLocation value) {
            produceBlockId = value;
            return this;
        }

        public Builder waterlogOnPlant(boolean value) {
            waterlogOnPlant = value;
            return this;
        }

        public Builder allowNonCropBlock(boolean value) {
            allowNonCropBlock = value;
            return this;
        }

        public Builder harvestHeight(int value) {
            harvestHeight = value;
            return this;
        }

        public Builder harvestMaxAge(boolean value) {
            harvestMaxAge = value;
            return this;
        }

        public Builder fruitBlockId(ResourceLocation value) {
            fruitBlockId = value;
            return this;
        }

        public Builder supportBlockId(ResourceLocation value) {
            supportBlockId = value;
            return this;
        }

        public Builder plantTagId(ResourceLocation value) {
            plantTagId = value;
            return this;
        }

        public Builder soilTagId(ResourceLocation value) {
            soilTagId = value;
            return this;
        }

        public Builder soilItemId(ResourceLocation value) {
            soilItemId = value;
            return this;
        }

        public Builder fruitItemId(ResourceLocation value) {
            fruitItemId = value;
            return this;
        }

        public Builder soilExcludeIds(List<ResourceLocation> value) {
            // Entries that do not resolve are dropped in ResolvedCrop, so an exclusion naming an
            // unknown block excludes nothing.
            soilExcludeIds = List.copyOf(value);
            return this;
        }

        public Builder soilBlockIds(List<ResourceLocation> value) {
            // The order is kept and decides soilItem(): after soil_item, the first listed block
            // that has an item comes first.
            soilBlockIds = List.copyOf(value);
            return this;
        }

        public Builder plantMature(boolean value) {
            plantMature = value;
            return this;
        }

        public Builder plantProperties(Map<String, String> value) {
            // A LinkedHashMap copy keeps the caller's key order, which is the order
            // applyPlantPropertiesTo applies the properties in; a null map throws
            // NullPointerException.
            plantProperties = java.util.Collections.unmodifiableMap(new java.util.LinkedHashMap<>(value));
            return this;
        }

        public Builder fillFarmland(boolean value) {
            fillFarmland = value;
            return this;
        }

        public Builder replaceSoil(boolean value) {
            replaceSoil = value;
            return this;
        }

        public Builder noSoil(boolean value) {
            noSoil = value;
            return this;
        }

        public Builder allowWaterTrough(boolean value) {
            allowWaterTrough = value;
            return this;
        }

        public Builder hidden(boolean value) {
            hidden = value;
            return this;
        }

        public Builder noWater(boolean value) {
            noWater = value;
            return this;
        }

        public Builder nameKey(String value) {
            nameKey = value;
            return this;
        }

        /**
         * @throws IllegalArgumentException when the definition has no id, no source mod or no seed, or a negative
         *                                  harvest height
         */
        public CropSpec build() {
            // The checks run in this order, so a spec missing several fields reports only the
            // first one that fails.
            if (id == null || id.isBlank()) {
                throw new IllegalArgumentException("crop id is blank");
            }
            if (sourceModId == null || sourceModId.isBlank()) {
                throw new IllegalArgumentException("source mod is blank");
            }
            if (seedId == null) {
                throw new IllegalArgumentException("seed is missing");
            }
            // A negative height would make CropHarvest.target look below the planted cell.
            if (harvestHeight < 0) {
                throw new IllegalArgumentException("harvest_height is negative: " + harvestHeight);
            }
            // A missing prefix falls back to the source mod id, so a spec with source "mymod" and
            // no prefix gets "mymod" as its prefix.
            return new CropSpec(id, sourceModId, sourcePrefix == null ? sourceModId : sourcePrefix, seedId,
                    plantBlockId, extraHarvestBlockIds, growthBlockIds, layout == null ? CropLayout.FULL : layout,
                    produceBlockId, waterlogOnPlant, allowNonCropBlock, harvestHeight, harvestMaxAge, fruitBlockId,
                    supportBlockId, plantTagId, soilTagId, soilItemId, fruitItemId, soilExcludeIds, soilBlockIds,
                    plantMature, plantProperties, fillFarmland, replaceSoil, noSoil, allowWaterTrough, hidden, noWater,
                    nameKey);
        }
    }
}
