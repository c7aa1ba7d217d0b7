/*
 * Crop shapes; layout names read from JSON map onto these constants.
 */
package com.belrivik.crop;

import java.util.Locale;

public enum CropLayout {
    FULL,
    STEM,
    TRELLIS,
    LATTICE,
    CANOPY,
    VINE_STACK;

    /**
     * Trimmed and case-insensitive: " trellis " gives TRELLIS; null, blank or unknown names give
     * FULL.
     */
    public static CropLayout fromName(String name) {
        if (name == null || name.isBlank()) {
            return FULL;
        }
        try {
            return CropLayout.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return FULL;
        }
    }
}
