/*
 * When trellis crops are active, replaces the host's work anchor for a crop position with the
 * standing anchor from TrellisCropWork. A null level or crop position, an inactive TrellisGate, or
 * a null anchor leaves the host computation in place. FarmlandReachMixin uses
 * TrellisCropWork.teleportAnchor instead, for its teleport case.
 */
package com.belrivik.mixin.v2;

import com.belrivik.crop.TrellisCropWork;
import com.belrivik.nsuk.TrellisGate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * # 站位锚 —— 架作物启用时，由 {@link TrellisCropWork} 给出作业站位。
 */
@Mixin(targets = "common.cn.nsimu.simukraft.farmland.FarmlandWorkGeometry", remap = false)
public abstract class FarmlandWorkGeometryMixin {

    @Inject(method = "workAnchorFor", at = @At("HEAD"), cancellable = true)
    private static void belrivik$trellisStandAnchor(ServerLevel level, BlockPos box,
                                                       BlockPos cropPos,
                                                       CallbackInfoReturnable<Vec3> cir) {
        if (level == null || cropPos == null || !TrellisGate.active()) return;
        Vec3 anchor = TrellisCropWork.standAnchor(level, cropPos);
        // Setting the return value at the head skips the host's anchor computation entirely.
        if (anchor != null) cir.setReturnValue(anchor);
    }
}
