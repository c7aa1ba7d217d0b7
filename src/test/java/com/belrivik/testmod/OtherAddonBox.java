/*
 * Accessor pair another addon adds to the box data, holding that addon's crop id.
 */
package com.belrivik.testmod;

/** What another crop addon adds to the host's box data: its own crop id. */
public interface OtherAddonBox {
    String otheraddon$getAddonCropId();

    void otheraddon$setAddonCropId(String id);
}
