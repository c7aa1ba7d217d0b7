/*
 * Mixes a per-box crop id into the host's FarmlandBoxData, so code can cast any box to
 * OtherAddonBox to read that id or store a new one; the setter keeps whatever string it is given.
 */
package com.belrivik.testmod.mixin;

import com.belrivik.testmod.OtherAddonBox;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Another crop addon's mixin on the host's box data. */
@Mixin(value = FarmlandBoxData.class, remap = false)
public abstract class OtherAddonBoxMixin implements OtherAddonBox {
    @Unique
    private String otheraddon$cropId = "";

    @Override
    public String otheraddon$getAddonCropId() {
        return otheraddon$cropId;
    }

    @Override
    public void otheraddon$setAddonCropId(String id) {
        otheraddon$cropId = id;
    }
}
