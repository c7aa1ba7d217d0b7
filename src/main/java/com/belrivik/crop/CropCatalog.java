/*
 * Holds the JSON crop definitions by id, resolves each into a ResolvedCrop the first time it is
 * asked for, and maps source mod ids to the label keys shown for them. register and resolve share
 * DEFINITIONS; resolve fills RESOLVED as a cache, so each id is looked up in the registries once.
 * All maps are concurrent, so registration and lookups may come from different threads.
 */
package com.belrivik.crop;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** The JSON crop definitions that were registered, their resolved form, and the label key of each source mod. */
public final class CropCatalog {
    /**
     * Label keys by source mod id; a later registration for the same mod replaces the earlier one.
     */
    private static final Map<String, String> SOURCE_LABELS = new ConcurrentHashMap<>();
    /** Like CropRegistry, the first definition for an id wins. */
    private static final Map<String, CropSpec> DEFINITIONS = new ConcurrentHashMap<>();
    /** Resolved once per id; every CropWork hook asks again. */
    private static final Map<String, Optional<ResolvedCrop>> RESOLVED = new ConcurrentHashMap<>();

    private CropCatalog() {
    }

    public static void registerSourceLabel(String modId, String labelKey) {
        SOURCE_LABELS.put(modId, labelKey);
    }

    /** The registered label, else {@code source.belrivik.<modId>}, the key CropDiscovery also uses. */
    public static String sourceLabelKey(String sourceModId) {
        // With nothing registered for "mymod", this gives "source.belrivik.mymod".
        return SOURCE_LABELS.getOrDefault(sourceModId, "source.belrivik." + sourceModId);
    }

    public static void register(CropSpec def) {
        // putIfAbsent makes a repeated id a no-op instead of replacing the stored definition.
        DEFINITIONS.putIfAbsent(def.id(), def);
    }

    /** The resolved form of a registered definition; empty for an unknown id. */
    public static Optional<ResolvedCrop> resolve(String cropId) {
        // The null guard is needed because ConcurrentHashMap.get throws on a null key.
        CropSpec def = cropId == null ? null : DEFINITIONS.get(cropId);
        // computeIfAbsent also caches an empty result, so a crop whose source mod is absent stays
        // empty for the whole run. A resolved crop keeps whatever the registries returned on that
        // first call.
        return def == null ? Optional.empty() : RESOLVED.computeIfAbsent(cropId, id -> ResolvedCrop.resolve(def));
    }
}
