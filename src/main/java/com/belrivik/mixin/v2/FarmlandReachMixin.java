/*
 * After the host decides whether a citizen is close enough to work a target, a trellis-crop target
 * judged too far can get the citizen teleported to an anchor given by TrellisCropWork. A move is
 * tried only when TrellisGate is active, the target has a trellis crop position, and TrellisGate
 * allows a teleport for that citizen, crop and game time. A successful move turns the host's false
 * into true for this call.
 */
package com.belrivik.mixin.v2;

import com.belrivik.crop.TrellisCropWork;
import com.belrivik.nsuk.TrellisGate;

import common.cn.nsimu.simukraft.citizen.CitizenData;
import common.cn.nsimu.simukraft.citizen.CitizenTeleportService;
import common.cn.nsimu.simukraft.entity.CitizenEntity;
import common.cn.nsimu.simukraft.farmland.FarmlandFarmingService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * # 架作物的工作距离 —— {@code isCloseEnoughToWork} 判定不够近时，把市民传送到架作物的锚点。
 */
@Mixin(value = FarmlandFarmingService.class, remap = false)
public abstract class FarmlandReachMixin {

    @Inject(method = "isCloseEnoughToWork", at = @At("RETURN"), cancellable = true)
    private static void belrivik$trellisReach(ServerLevel level, BlockPos box,
                                                 CitizenData citizen, CitizenEntity entity,
                                                 @Coerce Object target,
                                                 CallbackInfoReturnable<Boolean> cir) {
        // A true result from the host is never changed.
        if (cir.getReturnValueZ()) return; // 已经够近
        if (level == null || box == null || citizen == null || entity == null) return;
        if (!TrellisGate.active()) return;      // 架作物未启用
        BlockPos crop = TrellisGate.cropPosOf(target);
        if (crop == null) return;               // 目标没有架作物坐标 → 保持原判
        long gameTime = level.getGameTime();
        // allowTeleport gates by citizen uuid, target crop and game time. markTeleported below
        // records the attempt whether or not the move worked.
        if (!TrellisGate.allowTeleport(citizen.uuid(), crop, gameTime)) return;

        // A null anchor leaves the host's false in place, and no teleport is recorded.
        Vec3 anchor = TrellisCropWork.teleportAnchor(level, crop);
        if (anchor == null) return;
        boolean moved = false;
        try {
            // The citizen teleport service is tried first; moved stays false if it returns false
            // or throws.
            moved = CitizenTeleportService.teleportLoadedCitizen(level, citizen, anchor);
        } catch (Throwable ignored) {
            // 传送服务失败时改为下面的直接瞬移。
        }
        if (!moved) {
            // 停止寻路并直接瞬移实体。
            entity.getNavigation().stop();
            entity.setDeltaMovement(Vec3.ZERO);
            entity.teleportTo(anchor.x, anchor.y, anchor.z);
            // The direct move counts only if the entity ends within one block of the anchor, that
            // is, a squared distance of at most 1.0.
            moved = entity.position().distanceToSqr(anchor) <= 1.0;
        }
        TrellisGate.markTeleported(citizen.uuid(), gameTime);
        // If neither move reached the anchor, the host's false result is kept.
        if (moved) cir.setReturnValue(true);
    }
}
