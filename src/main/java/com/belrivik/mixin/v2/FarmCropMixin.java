/*
 * Wraps the query methods of the host crop type so that, while a thread-local CropSpec is set in
 * CropContext, each query answers from that spec or from a fixed value, and otherwise forwards to
 * the host method through op.call. FarmlandFarmingServiceMixin sets that context for a whole box
 * tick. As a result, every FarmCrop call made during that tick describes the API crop, even though
 * the box's host enum holds the WHEAT placeholder. The plantState, isOwnPlant and isMatureFull
 * answers come from spec.workOrDefault(), so a crop's work can shape them.
 */
package com.belrivik.mixin.v2;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.belrivik.api.CropRules;
import com.belrivik.api.CropSpec;
import com.belrivik.api.CropWorkContext;
import com.belrivik.nsuk.CropContext;
import com.belrivik.nsuk.CropWorkContextHolder;

import common.cn.nsimu.simukraft.farmland.FarmCrop;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * # 静态作物策略
 *
 * 每个查询点检查线程本地 {@link CropContext} 是否置位：
 * - 置位 → 直接给出 spec 的值；
 * - 未置位 → 调用原版 NSUK 实现。
 */
@Mixin(value = FarmCrop.class, remap = false)
public abstract class FarmCropMixin {

    @WrapMethod(method = "seed")
    private Item belrivik$seed(Operation<Item> op) {
        // The context is read once, so the null check and the spec read use the same value.
        CropSpec spec = CropContext.current();
        return spec != null ? spec.seed() : op.call();
    }

    @WrapMethod(method = "layout")
    private FarmCrop.Layout belrivik$layout(Operation<FarmCrop.Layout> op) {
        // Every API crop reports the FULL layout, whatever its spec says.
        return CropContext.current() != null ? FarmCrop.Layout.FULL : op.call();
    }

    @WrapMethod(method = "isStem")
    private boolean belrivik$isStem(Operation<Boolean> op) {
        // API 作物一律不按「茎」处理。
        return CropContext.current() != null ? false : op.call();
    }

    @WrapMethod(method = "id")
    private String belrivik$id(Operation<String> op) {
        CropSpec spec = CropContext.current();
        return spec != null ? spec.id() : op.call();
    }

    @WrapMethod(method = "translationKey")
    private String belrivik$translationKey(Operation<String> op) {
        CropSpec spec = CropContext.current();
        return spec != null ? spec.displayNameKey() : op.call();
    }

    /**
     * For API crops, boxType and fertilityStage are ignored; they are only passed on to the host.
     */
    @WrapMethod(method = "shouldPlantAt")
    private boolean belrivik$shouldPlantAt(int boxType, int fertilityStage, Operation<Boolean> op) {
        // API 作物的种植资格始终是「是」。
        return CropContext.current() != null ? true : op.call(boxType, fertilityStage);
    }

    @WrapMethod(method = "plantState")
    private BlockState belrivik$plantState(Operation<BlockState> op) {
        CropSpec spec = CropContext.current();
        // Outside an API-crop context, the host's own plant state is used unchanged.
        if (spec == null) return op.call();
        // 先问作物功，让其可以覆盖种植态。若作物功未覆盖，再由 CropRules 给出种植态。
        BlockState cropOverride = spec.workOrDefault().plantState(spec);
        // A null from the work's plantState means the work declined to override.
        if (cropOverride != null) return cropOverride;
        return CropRules.plantState(spec);
    }

    @WrapMethod(method = "plantBlock")
    private Block belrivik$plantBlock(Operation<Block> op) {
        CropSpec spec = CropContext.current();
        // The plant block comes straight from the spec and, unlike plantState, gets no work
        // override.
        return spec != null ? spec.plantBlock() : op.call();
    }

    /**
     * Returning null means there is no separate produce block for API crops; isProduce below
     * returns false to match.
     */
    @WrapMethod(method = "produceBlock")
    private Block belrivik$produceBlock(Operation<Block> op) {
        // API 作物没有产出方块。
        return CropContext.current() != null ? null : op.call();
    }

    @WrapMethod(method = "isOwnPlant")
    private boolean belrivik$isOwnPlant(BlockState state, Operation<Boolean> op) {
        CropSpec spec = CropContext.current();
        if (spec == null) return op.call(state);
        // Ownership of a block state is decided by the crop work, which receives both the state
        // and the spec.
        return spec.workOrDefault().isOwnPlant(state, spec);
    }

    @WrapMethod(method = "isMatureFull")
    private boolean belrivik$isMatureFull(BlockState state, Operation<Boolean> op) {
        CropSpec spec = CropContext.current();
        if (spec == null) return op.call(state);
        // The work context pushed for the current box tick is preferred. If no holder is set while
        // CropContext is set, a minimal context built from the state, with null as its first
        // argument, is passed instead.
        CropWorkContext ctx = CropWorkContextHolder.current();
        return spec.workOrDefault().isMature(
                ctx != null ? ctx : CropWorkContext.minimal(null, state), state, spec);
    }

    @WrapMethod(method = "isProduce")
    private boolean belrivik$isProduce(BlockState state, Operation<Boolean> op) {
        // API crops never count as produce, which matches produceBlock returning null.
        return CropContext.current() != null ? false : op.call(state);
    }
}
