/*
 * Wraps the host's per-box tick so that a box carrying a registered API crop id runs the host tick
 * with CropContext and CropWorkContextHolder both set, which is what makes FarmCropMixin answer
 * for that crop. The work's onTickStart runs before the host tick. onTickEnd runs after it in a
 * finally block, so the end hook and the context cleanup happen even if the host tick throws. A
 * null box, or a box with no registered id, runs the host tick untouched.
 */
package com.belrivik.mixin.v2;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.belrivik.BelriVik;
import com.belrivik.api.CropRegistry;
import com.belrivik.api.CropSpec;
import com.belrivik.api.CropWork;
import com.belrivik.api.CropWorkContext;
import com.belrivik.nsuk.CropContext;
import com.belrivik.nsuk.CropWorkContextHolder;
import com.belrivik.nsuk.FarmlandBoxDataExt;
import com.belrivik.nsuk.FarmlandFarmingEngine;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxManager;
import common.cn.nsimu.simukraft.farmland.FarmlandFarmingService;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * # 引擎调度 —— 包住整个 {@code tickBox}
 *
 * <p>API 作物的箱子在整个 tick 内置位 {@link CropContext} 与 {@link CropWorkContextHolder}，
 * 并在前后调用作物功的进入/退出钩子。
 */
@Mixin(value = FarmlandFarmingService.class, remap = false)
public abstract class FarmlandFarmingServiceMixin {

    @WrapMethod(method = "tickBox")
    private static void belrivik$tickBox(ServerLevel level, FarmlandBoxManager manager,
                                            FarmlandBoxData box, @Coerce Object plot,
            long gameTime, Operation<Void> op) {
        // A blank or unknown id gives null from byId and takes the host path.
        CropSpec spec = box == null ? null : CropRegistry.byId(((FarmlandBoxDataExt) box).belrivik$getCropId());
        if (spec == null) {
            op.call(level, manager, box, plot, gameTime);
            return;
        }
        CropWork work = spec.workOrDefault();
        // The work context is built once per tick and shared by both hooks and, through the
        // holder, by isMatureFull.
        CropWorkContext ctx = FarmlandFarmingEngine.context(level, box);
        // Both contexts are set before the try, so the finally block always has something to
        // remove.
        CropContext.push(spec);
        CropWorkContextHolder.push(ctx);
        try {
            // 钩子抛出的异常只记录，不影响原版 tick。
            try {
                work.onTickStart(ctx, spec);
            } catch (Throwable t) {
                BelriVik.LOGGER.warn(
                        "[belrivik] \u4f5c\u7269 {} \u7684 tick \u8fdb\u5165\u94a9\u5b50\u629b\u5f02\u5e38\uff0c\u5df2\u5ffd\u7565", spec.id(), t);
            }
            // The host tick runs whether or not onTickStart threw.
            op.call(level, manager, box, plot, gameTime);
        } finally {
            // The end hook has its own guard, so a failure there cannot skip the context cleanup
            // below.
            try {
                work.onTickEnd(ctx, spec);
            } catch (Throwable t) {
                BelriVik.LOGGER.warn(
                        "[belrivik] \u4f5c\u7269 {} \u7684 tick \u9000\u51fa\u94a9\u5b50\u629b\u5f02\u5e38\uff0c\u5df2\u5ffd\u7565", spec.id(), t);
            }
            // Cleanup runs after onTickEnd, so the end hook still sees both contexts.
            CropWorkContextHolder.clear();
            CropContext.pop();
        }
    }
}
