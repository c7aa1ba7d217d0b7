/*
 * Replaces the crop line in the farmland box screen for crops this mod has registered. The line is
 * built from the crop_line translation key, with the registry's display-name key as its argument.
 * Ids the registry does not know still get the host's own line, so both kinds of crop can appear
 * in one screen.
 */
package com.belrivik.mixin.v2.client;

import client.cn.nsimu.simukraft.client.farmland.FarmlandBoxScreenOpener;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.belrivik.api.CropRegistry;
import com.belrivik.api.CropSpec;

import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenResponsePacket;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;

/**
 * 农田箱界面的作物行
 *
 * <p>包里的 cropId 在注册表里登记过时，用注册表的译名键拼出 gui.simukraft.farmland_box.crop_line 文案；
 * 没登记的 id 走 SIMU 原方法。</p>
 */
@Mixin(value = FarmlandBoxScreenOpener.class, remap = false)
public abstract class FarmlandBoxScreenOpenerMixin {

    /**
     * 注册过的作物用注册表文案覆盖作物行；否则交给原方法。
     */
    @WrapMethod(method = "cropLine")
    private static Component belrivik$cropLine(FarmlandBoxOpenResponsePacket packet, Operation<Component> original) {
        // A null spec means the packet's crop id is not registered here; that is the only case
        // that reaches the wrapped method.
        CropSpec spec = CropRegistry.byId(packet.cropId());
        if (spec != null) {
            return Component.translatable("gui.simukraft.farmland_box.crop_line", Component.translatable(spec.displayNameKey()));
        }
        return original.call(packet);
    }
}
