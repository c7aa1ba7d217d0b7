/*
 * Turns the id text written in crop definition files into ResourceLocations and builds the
 * prefixed crop ids. parse never throws: blank text, a lone "#" and malformed ids all come back as
 * null, so callers check for null instead of catching exceptions.
 */
package com.belrivik.crop;

import net.minecraft.resources.ResourceLocation;

/** Ids written in crop definition files. */
public final class CropIds {
    private CropIds() {
    }

    /**
     * Parses a block, item or tag id. A bare path takes the default namespace and a leading '#' (tag syntax) is
     * dropped. Blank or invalid text gives null; this never throws.
     */
    public static ResourceLocation parse(String raw, String defaultNamespace) {
        // " #minecraft:logs " becomes minecraft:logs, and "rice" with the default namespace
        // "mymod" becomes mymod:rice.
        String text = raw == null ? "" : raw.trim();
        if (text.startsWith("#")) {
            text = text.substring(1);
        }
        if (text.isEmpty()) {
            return null;
        }
        return text.indexOf(':') < 0
                ? ResourceLocation.tryBuild(defaultNamespace, text)
                : ResourceLocation.tryParse(text);
    }

    /** The crop id {@code <prefix>_<idPath>}, the form api.CropSpec.of builds and CropRegistry.resolveId matches. */
    public static String compose(String prefix, String idPath) {
        // compose("testcrops", "cranberry") gives "testcrops_cranberry".
        return prefix + "_" + idPath;
    }
}
