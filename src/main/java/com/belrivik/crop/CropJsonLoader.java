/*
 * Turns one JSON document of crop definitions into CropSpec objects. parse reads the root's mod,
 * prefix and label, registers the label with CropCatalog, then hands each object in the crops
 * array to parseCrop, which reads every crop field through the string, idList and stringMap
 * helpers and feeds them to the CropSpec builder. Missing or wrong-shaped optional fields fall
 * back to defaults, while a crop without an id or seed is dropped without a warning.
 */
package com.belrivik.crop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belrivik.BelriVik;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class CropJsonLoader {
    /**
     * Lenient mode lets the parser accept relaxed syntax, such as comments or unquoted names,
     * instead of rejecting the whole document.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();

    private CropJsonLoader() {
    }

    /**
     * Returns the crops from one JSON document and closes the stream. A crop whose fields fail to
     * read is skipped with a warning; any other exception ends parsing early and returns the crops
     * collected so far, which may be none.
     */
    public static List<CropSpec> parse(InputStream stream, String fallbackModId) {
        List<CropSpec> crops = new ArrayList<>();
        try (var reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            // Gson returns null for an empty stream; an array or primitive root is likewise
            // treated as holding no crops.
            JsonElement element = GSON.fromJson(reader, JsonElement.class);
            if (element == null || !element.isJsonObject()) {
                return crops;
            }
            JsonObject root = element.getAsJsonObject();
            // A root "mod" overrides the caller's fallback, and the result is passed as modId to
            // every CropIds.parse call below.
            String modId = string(root, "mod", fallbackModId);
            // Prefix defaults to the mod id and the label to a key built from it: with neither
            // field and fallback "examplemod", prefix is "examplemod" and label is
            // "source.belrivik.examplemod".
            String prefix = string(root, "prefix", modId);
            // The label is read with getAsString directly, so an object or array here throws and
            // the outer catch returns an empty list before anything is registered.
            String label = root.has("label") ? root.get("label").getAsString() : "source.belrivik." + modId;
            // Registration happens before any crop is read, so the label is stored even when the
            // crops array is missing or every crop is skipped.
            CropCatalog.registerSourceLabel(modId, label);
            for (JsonElement cropElement : array(root, "crops")) {
                // Non-object entries, including JSON null, are skipped without a warning.
                if (cropElement == null || !cropElement.isJsonObject()) {
                    continue;
                }
                try {
                    parseCrop(modId, prefix, cropElement.getAsJsonObject()).ifPresent(crops::add);
                } catch (RuntimeException e) {
                    // The id is reread from the raw object for the log line; it is empty when the
                    // crop has no primitive id.
                    BelriVik.LOGGER.warn("[belrivik] 跳过作物 {}: {}", string(cropElement.getAsJsonObject(), "id", ""), e.getMessage());
                }
            }
        } catch (Exception ignored) {
        }
        return crops;
    }

    /**
     * Returns empty when id is blank or seed is absent or rejected by CropIds.parse; every other
     * field is optional, and the final crop id joins prefix and id path through CropIds.compose.
     */
    private static Optional<CropSpec> parseCrop(String modId, String prefix, JsonObject object) {
        String idPath = string(object, "id", "");
        ResourceLocation seedId = CropIds.parse(string(object, "seed", ""), modId);
        if (idPath.isBlank() || seedId == null) {
            return Optional.empty();
        }
        String cropId = CropIds.compose(prefix, idPath);
        ResourceLocation plantId = CropIds.parse(string(object, "plant", ""), modId);
        List<ResourceLocation> extraHarvestBlocks = idList(object, "harvest_blocks", modId);
        List<ResourceLocation> growthBlocks = idList(object, "growth_blocks", modId);
        ResourceLocation produceId = CropIds.parse(string(object, "produce", ""), modId);
        // An unknown or blank layout name becomes FULL through CropLayout.fromName rather than an
        // error.
        CropLayout layout = CropLayout.fromName(string(object, "layout", "full"));
        // A wrong-typed value here, such as a non-numeric harvest_height, throws outside the
        // builder's try. parse then skips just this crop.
        boolean waterlogOnPlant = object.has("waterlog") && object.get("waterlog").getAsBoolean();
        boolean allowNonCropBlock = object.has("allow_non_crop_block") && object.get("allow_non_crop_block").getAsBoolean();
        int harvestHeight = object.has("harvest_height") ? object.get("harvest_height").getAsInt() : 0;
        // Unlike the other flags, harvestMaxAge is true unless the JSON sets harvest_max_age to
        // false.
        boolean harvestRequireMaxAge = !object.has("harvest_max_age") || object.get("harvest_max_age").getAsBoolean();
        ResourceLocation fruitBlockId = CropIds.parse(string(object, "fruit_block", ""), modId);
        ResourceLocation supportBlockId = CropIds.parse(string(object, "support_block", ""), modId);
        ResourceLocation plantTagId = CropIds.parse(string(object, "plant_tag", ""), modId);
        ResourceLocation soilTagId = CropIds.parse(string(object, "soil_tag", ""), modId);
        ResourceLocation soilItemId = CropIds.parse(string(object, "soil_item", ""), modId);
        ResourceLocation fruitItemId = CropIds.parse(string(object, "fruit_item", ""), modId);
        List<ResourceLocation> soilExcludeIds = idList(object, "soil_exclude", modId);
        List<ResourceLocation> soilBlocks = idList(object, "soil_blocks", modId);
        boolean plantMature = object.has("plant_mature") && object.get("plant_mature").getAsBoolean();
        Map<String, String> plantProperties = stringMap(object, "plant_properties");
        boolean fillFarmland = object.has("fill_farmland") && object.get("fill_farmland").getAsBoolean();
        boolean replaceSoil = object.has("replace_soil") && object.get("replace_soil").getAsBoolean();
        boolean noSoil = object.has("no_soil") && object.get("no_soil").getAsBoolean();
        boolean allowWaterTrough = object.has("allow_water_trough") && object.get("allow_water_trough").getAsBoolean();
        boolean hidden = object.has("hidden") && object.get("hidden").getAsBoolean();
        boolean noWater = object.has("no_water") && object.get("no_water").getAsBoolean();
        // nameKey stays null, not empty, when absent or when it is an object, array or JSON null.
        String nameKey = object.has("name_key") && object.get("name_key").isJsonPrimitive() ? object.get("name_key").getAsString() : null;
        try {
            // The four support-based layouts always turn allowNonCropBlock on, whatever the JSON
            // flag says; for FULL and STEM the flag alone decides.
            CropSpec crop = CropSpec.builder(cropId)
                    .sourceModId(modId)
                    .sourcePrefix(prefix)
                    .seedId(seedId)
                    .plantBlockId(plantId)
                    .extraHarvestBlockIds(extraHarvestBlocks)
                    .growthBlockIds(growthBlocks)
                    .layout(layout)
                    .produceBlockId(produceId)
                    .waterlogOnPlant(waterlogOnPlant)
                    .allowNonCropBlock(allowNonCropBlock
                            || layout == CropLayout.TRELLIS
                            || layout == CropLayout.LATTICE
                            || layout == CropLayout.VINE_STACK
                            || layout == CropLayout.CANOPY)
                    .harvestHeight(harvestHeight)
                    .harvestMaxAge(harvestRequireMaxAge)
                    .fruitBlockId(fruitBlockId)
                    .supportBlockId(supportBlockId)
                    .plantTagId(plantTagId)
                    .soilTagId(soilTagId)
                    .soilItemId(soilItemId)
                    .fruitItemId(fruitItemId)
                    .soilExcludeIds(soilExcludeIds)
                    .soilBlockIds(soilBlocks)
                    .plantMature(plantMature)
                    .plantProperties(plantProperties)
                    .fillFarmland(fillFarmland)
                    .replaceSoil(replaceSoil)
                    .noSoil(noSoil)
                    .allowWaterTrough(allowWaterTrough)
                    .hidden(hidden)
                    .noWater(noWater)
                    .nameKey(nameKey)
                    .build();
            return Optional.of(crop);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException from the builder is handled here; other runtime
            // exceptions reach parse's per-crop catch.
            BelriVik.LOGGER.warn("[belrivik] 跳过作物 {}: {}", cropId, e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * A missing key or a non-array value both yield an empty list, so the caller's loop needs no
     * checks.
     */
    private static List<JsonElement> array(JsonObject root, String name) {
        List<JsonElement> elements = new ArrayList<>();
        if (root.has(name) && root.get(name).isJsonArray()) {
            JsonArray array = root.getAsJsonArray(name);
            for (JsonElement element : array) {
                elements.add(element);
            }
        }
        return elements;
    }

    /**
     * Keeps array order, skips objects, arrays and JSON null, and drops strings CropIds.parse
     * returns null for.
     */
    private static List<ResourceLocation> idList(JsonObject root, String name, String modId) {
        List<ResourceLocation> ids = new ArrayList<>();
        if (!root.has(name) || !root.get(name).isJsonArray()) {
            return ids;
        }
        for (JsonElement element : root.getAsJsonArray(name)) {
            if (element != null && element.isJsonPrimitive()) {
                ResourceLocation id = CropIds.parse(element.getAsString(), modId);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * LinkedHashMap keeps the JSON key order. Primitive values are stored as text, so 3 becomes
     * "3" and true becomes "true"; nested objects, arrays and JSON null are left out.
     */
    private static Map<String, String> stringMap(JsonObject root, String name) {
        Map<String, String> map = new LinkedHashMap<>();
        if (!root.has(name) || !root.get(name).isJsonObject()) {
            return map;
        }
        JsonObject object = root.getAsJsonObject(name);
        for (var entry : object.entrySet()) {
            if (entry.getValue() != null && entry.getValue().isJsonPrimitive()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return map;
    }

    /**
     * Only primitives are read, so JSON null, objects and arrays yield the fallback; a number such
     * as 4 comes back as "4".
     */
    private static String string(JsonObject root, String name, String fallback) {
        return root.has(name) && root.get(name).isJsonPrimitive() ? root.get(name).getAsString() : fallback;
    }
}
