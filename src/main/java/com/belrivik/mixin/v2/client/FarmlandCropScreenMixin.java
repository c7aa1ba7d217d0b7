/*
 * Takes over the host's crop-screen opener completely, so every call to open shows this mod's crop
 * selection screen, built from the same open-response packet.
 */
package com.belrivik.mixin.v2.client;

import client.cn.nsimu.simukraft.client.farmland.FarmlandCropScreen;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.belrivik.client.CropSelectScreen;

import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenResponsePacket;

import org.spongepowered.asm.mixin.Mixin;

/**
 * 打开作物选择界面
 *
 * <p>SIMU 的 FarmlandCropScreen.open 整个被 wrapMethod 接管，改为打开 belrivik 自己的 {@link CropSelectScreen}。</p>
 */
@Mixin(value = FarmlandCropScreen.class, remap = false)
public abstract class FarmlandCropScreenMixin {

    /**
     * 不调用原方法，直接用打开包打开 {@link CropSelectScreen}。
     */
    @WrapMethod(method = "open")
    private static void belrivik$open(FarmlandBoxOpenResponsePacket packet, Operation<Void> original) {
        // The original operation is never called, so the host's own screen is not opened as well.
        CropSelectScreen.open(packet);
    }
}
