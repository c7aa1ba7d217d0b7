/*
 * Adds a string crop id to each host FarmlandBoxData and carries it through the host's NBT save
 * and load. On save, the id is written under both API_TAG and the host's Crop key, unless
 * AddonArbitration says to yield, in which case the id is dropped from the box itself. On load, an
 * id is taken from API_TAG, or from Crop alone when that names a registered crop; the host enum is
 * then pinned to WHEAT and the id is attached. The service mixins read and set this id through
 * FarmlandBoxDataExt.
 */
package com.belrivik.mixin.v2;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.belrivik.api.CropRegistry;
import com.belrivik.nsuk.AddonArbitration;
import com.belrivik.nsuk.FarmlandBoxDataExt;

import common.cn.nsimu.simukraft.farmland.FarmCrop;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * # API 作物在 {@link FarmlandBoxData} 持久化
 *
 * <p>以纯字符串作物 id 保存 API 作物；宿主枚举则固定占位为 {@code WHEAT}。
 */
@Mixin(value = FarmlandBoxData.class, remap = false)
public abstract class FarmlandBoxDataMixin implements FarmlandBoxDataExt {

    /**
     * NBT key under which the API crop id is stored next to the host's own fields.
     */
    private static final String API_TAG = "BelriVikCrop";

    @Unique
    private String belrivik$cropId = "";

    @Override
    public String belrivik$getCropId() {
        return belrivik$cropId == null ? "" : belrivik$cropId;
    }

    @Override
    public void belrivik$setCropId(String id) {
        belrivik$cropId = id == null ? "" : id;
    }

    // ---- 序列化 ----

    @WrapMethod(method = "toTag")
    private CompoundTag belrivik$writeTag(Operation<CompoundTag> op) {
        // The host builds its tag first, then the crop id is added to it.
        CompoundTag tag = op.call();
        String id = belrivik$getCropId();
        if (tag != null && !id.isBlank()) {
            // Yielding changes this box: its id is cleared and the tag goes out without it, so
            // later saves omit it too.
            if (AddonArbitration.shouldYield(this)) {
                belrivik$setCropId(""); // 让位给其他插件时清掉本插件的作物 id
                return tag;
            }
            // Writing the id into Crop as well lets fromTag recover the crop from Crop alone when
            // API_TAG is absent.
            tag.putString(API_TAG, id);
            // Crop 字段也写入作物 id。
            tag.putString("Crop", id);
        }
        return tag;
    }

    @WrapMethod(method = "fromTag")
    private static FarmlandBoxData belrivik$readTag(CompoundTag tag,
                                                       Operation<FarmlandBoxData> op) {
        FarmlandBoxData data = op.call(tag);
        if (data == null || tag == null) return data;

        // Missing keys read as empty strings, so every check below works on non-null values.
        String legacy = tag.contains("Crop") ? tag.getString("Crop") : "";
        String api = tag.contains(API_TAG) ? tag.getString(API_TAG) : "";
        if (api.isBlank() && CropRegistry.isRegistered(legacy)) api = legacy; // 只存了 Crop 字段的格式

        // Crop 字段指向另一个未注册的作物时，保留宿主读出的数据。
        if (api.isBlank() || !CropRegistry.isRegistered(api)) return data;
        // Example: Crop holds an unregistered foreign id and API_TAG holds a different registered
        // id, so the host data is returned untouched. If Crop is blank or equals api, the API crop
        // is applied.
        if (!legacy.isBlank() && !CropRegistry.isRegistered(legacy) && !legacy.equals(api)) return data;

        // This overwrites whatever host enum the host read, before the real id is attached.
        data.setCrop(FarmCrop.WHEAT);
        ((FarmlandBoxDataExt) data).belrivik$setCropId(api);
        return data;
    }
}
