/*
 * Routes each farmland work stage (water, till, plant, bonemeal, harvest), the seed check, the
 * farmer status label and the grouped-scan switch to FarmlandFarmingEngine first. Each needs check
 * wraps the host method, uses the engine's Boolean when it is non-null, and otherwise calls the
 * host. Each apply method injects at the head and, through belrivik$finish, replaces the host with
 * the engine's mapped result. The host body runs when there is nothing to map. Across every hook
 * here, a null from the engine hands the call back to the host.
 */
package com.belrivik.mixin.v2;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.belrivik.api.StageOutcome;
import com.belrivik.nsuk.FarmlandFarmingEngine;
import com.belrivik.nsuk.WorkOutcomes;

import common.cn.nsimu.simukraft.farmland.FarmCrop;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandFarmingService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * # 农田各阶段的判定与执行
 *
 * 先交给 {@link FarmlandFarmingEngine}；引擎返回 null 时走原版实现。
 */
@Mixin(value = FarmlandFarmingService.class, remap = false)
public abstract class FarmlandStageMixin {

    // ---- 浇水 ----

    @WrapMethod(method = "needsWaterWork")
    private static boolean belrivik$needsWaterWork(ServerLevel level, FarmlandBoxData box,
                                                      List<BlockPos> chests, BlockPos cropPos,
                                                      Operation<Boolean> op) {
        // The result is a boxed Boolean. For example, if the engine returns false for a box, the
        // host method is never called and false is returned.
        Boolean r = FarmlandFarmingEngine.needsWater(level, box, chests, cropPos);
        return r != null ? r : op.call(level, box, chests, cropPos);
    }

    /**
     * The callback is typed Object and the mapped value is set as is, so WorkOutcomes.of has to
     * produce a value of the host method's actual return type.
     */
    @Inject(method = "applyWaterWork", at = @At("HEAD"), cancellable = true)
    private static void belrivik$applyWaterWork(ServerLevel level, FarmlandBoxData box,
            List<BlockPos> chests, BlockPos cropPos, CallbackInfoReturnable<Object> cir) {
        belrivik$finish(cir, FarmlandFarmingEngine.applyWater(level, box, chests, cropPos));
    }

    // ---- 土地耕作 ----

    @WrapMethod(method = "needsTillWork")
    private static boolean belrivik$needsTillWork(ServerLevel level, FarmlandBoxData box,
                                                     BlockPos cropPos, Operation<Boolean> op) {
        // The tilling check gets only the crop position, with no chest list.
        Boolean r = FarmlandFarmingEngine.needsTill(level, box, cropPos);
        return r != null ? r : op.call(level, box, cropPos);
    }

    @Inject(method = "applyTillWork", at = @At("HEAD"), cancellable = true)
    private static void belrivik$applyTillWork(ServerLevel level, FarmlandBoxData box,
            BlockPos cropPos, CallbackInfoReturnable<Object> cir) {
        // Same shape as the water stage: the engine goes first, and the host body is skipped only
        // when a mapped result exists.
        belrivik$finish(cir, FarmlandFarmingEngine.applyTill(level, box, cropPos));
    }

    // ---- 种植 ----

    @WrapMethod(method = "needsPlantWork")
    private static boolean belrivik$needsPlantWork(ServerLevel level, FarmlandBoxData box,
                                                      BlockPos cropPos, Operation<Boolean> op) {
        // The planting check gets no chest list; the planting apply step below does.
        Boolean r = FarmlandFarmingEngine.needsPlant(level, box, cropPos);
        return r != null ? r : op.call(level, box, cropPos);
    }

    @Inject(method = "applyPlantWork", at = @At("HEAD"), cancellable = true)
    private static void belrivik$applyPlantWork(ServerLevel level, FarmlandBoxData box,
            List<BlockPos> chests, BlockPos cropPos, CallbackInfoReturnable<Object> cir) {
        // The engine's planting step receives the chests along with the crop position.
        belrivik$finish(cir, FarmlandFarmingEngine.applyPlant(level, box, chests, cropPos));
    }

    /**
     * The engine sees only the chests, not the crop argument. The crop reaches the host only on the
     * fallback path.
     */
    @WrapMethod(method = "hasSeed")
    private static boolean belrivik$hasSeed(ServerLevel level, List<BlockPos> chests,
                                               FarmCrop crop, Operation<Boolean> op) {
        // 种子是否可用先由引擎判断。
        Boolean r = FarmlandFarmingEngine.seedAvailable(level, chests);
        return r != null ? r : op.call(level, chests, crop);
    }

    // ---- 骨粉 ----

    @WrapMethod(method = "needsBonemealWork")
    private static boolean belrivik$needsBonemealWork(ServerLevel level, FarmlandBoxData box,
                                                         List<BlockPos> chests, BlockPos cropPos,
                                                         Operation<Boolean> op) {
        // Same pattern: a non-null engine answer decides whether bonemeal work is needed.
        Boolean r = FarmlandFarmingEngine.needsBonemeal(level, box, chests, cropPos);
        return r != null ? r : op.call(level, box, chests, cropPos);
    }

    @Inject(method = "applyBonemealWork", at = @At("HEAD"), cancellable = true)
    private static void belrivik$applyBonemealWork(ServerLevel level, FarmlandBoxData box,
            List<BlockPos> chests, BlockPos cropPos, CallbackInfoReturnable<Object> cir) {
        // The host bonemeal step runs only if the engine gives no outcome or one that cannot be
        // mapped.
        belrivik$finish(cir, FarmlandFarmingEngine.applyBonemeal(level, box, chests, cropPos));
    }

    // ---- 收获 ----

    @WrapMethod(method = "needsHarvestWork")
    private static boolean belrivik$needsHarvestWork(ServerLevel level, FarmlandBoxData box,
                                                        BlockPos cropPos, Operation<Boolean> op) {
        // The harvest check gets only the crop position, with no chest list.
        Boolean r = FarmlandFarmingEngine.needsHarvest(level, box, cropPos);
        return r != null ? r : op.call(level, box, cropPos);
    }

    @Inject(method = "applyHarvestWork", at = @At("HEAD"), cancellable = true)
    private static void belrivik$applyHarvestWork(ServerLevel level, FarmlandBoxData box,
            List<BlockPos> chests, BlockPos cropPos, CallbackInfoReturnable<Object> cir) {
        // Harvest results, like the other stages, go through WorkOutcomes before replacing the
        // host's return.
        belrivik$finish(cir, FarmlandFarmingEngine.applyHarvest(level, box, chests, cropPos));
    }

    // ---- 状态标签 / 分组扫描 ----

    @WrapMethod(method = "farmerStatusLabel")
    private static String belrivik$farmerStatusLabel(ServerLevel level, String statusKey,
                                                        FarmCrop crop, Operation<String> op) {
        // The engine keys the label on the status key only. The crop argument is used only by the
        // host fallback.
        String r = FarmlandFarmingEngine.statusLabel(level, statusKey);
        return r != null ? r : op.call(level, statusKey, crop);
    }

    @Inject(method = "usesGroupedFarmScan", at = @At("HEAD"), cancellable = true)
    private static void belrivik$usesGroupedFarmScan(CallbackInfoReturnable<Boolean> cir) {
        // Only a non-null engine answer overrides; otherwise the host decides whether grouped
        // scanning is used.
        Boolean r = FarmlandFarmingEngine.usesGroupedFarmScan();
        if (r != null) cir.setReturnValue(r);
    }

    /** 把 StageOutcome 映射为原版返回值并取代原方法；outcome 或映射为 null 时照常执行原版。 */
    @Unique
    private static void belrivik$finish(CallbackInfoReturnable<Object> cir, StageOutcome outcome) {
        if (outcome == null) return;
        Object result = WorkOutcomes.of(outcome);
        if (result != null) {
            // Setting a return value on a cancellable head injection cancels the host method, so
            // the engine's work fully replaces the host work for this call.
            cir.setReturnValue(result);
        }
    }
}
