/*
 * A stateless singleton that does the work for ordinary crops in farmland boxes. Every apply
 * method first re-runs its matching needs check and returns SKIPPED when that check does not
 * return TRUE, so callers can invoke apply directly. Watering is always skipped and grouped
 * scanning is turned off. Tilling delegates to FarmlandFillWork. Planting and replanting each take
 * one seed from the adjacent containers through WorkContainers, and harvest drops are deposited
 * into those containers.
 */
package com.belrivik.api;

import com.belrivik.crop.CropAge;
import com.belrivik.crop.FarmlandFillWork;
import com.belrivik.nsuk.WorkContainers;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 农田盒子的普通作物统一作业实现：不浇水；耕地、在耕地上播种、
 * 满龄收获并存入容器后用容器中的种子补种。
 */
public final class FarmlandCropWork implements CropWork {

    public static final FarmlandCropWork INSTANCE = new FarmlandCropWork();

    private FarmlandCropWork() {
    }

    @Override
    public Boolean needsWater(CropWorkContext ctx, CropSpec spec) {
        return Boolean.FALSE;
    }

    @Override
    public StageOutcome applyWater(CropWorkContext ctx, CropSpec spec) {
        return StageOutcome.SKIPPED;
    }

    @Override
    public Boolean needsTill(CropWorkContext ctx, CropSpec spec) {
        // A missing context, level or position answers FALSE rather than null, so the built-in
        // rule is not consulted either.
        if (ctx == null || ctx.level() == null || ctx.cropPos() == null) return Boolean.FALSE;
        return FarmlandFillWork.needsTill(ctx.level(), ctx.cropPos());
    }

    @Override
    public StageOutcome applyTill(CropWorkContext ctx, CropSpec spec) {
        if (!Boolean.TRUE.equals(needsTill(ctx, spec))) return StageOutcome.SKIPPED;
        // A true result from applyTill counts as done; false is reported as waiting for material
        // rather than skipped.
        return FarmlandFillWork.applyTill(ctx.level(), ctx.chests(), ctx.cropPos())
                ? StageOutcome.PROCESSED
                : StageOutcome.WAITING_MATERIAL;
    }

    @Override
    public Boolean needsPlant(CropWorkContext ctx, CropSpec spec) {
        if (ctx == null || ctx.level() == null || ctx.cropPos() == null) return Boolean.FALSE;
        BlockState at = ctx.level().getBlockState(ctx.cropPos());
        // A cell holding a non-replaceable block, such as a growing plant, is not plantable; air
        // or replaceable blocks pass.
        if (!at.isAir() && !at.canBeReplaced()) return Boolean.FALSE;
        // Only vanilla farmland directly below the cell allows planting.
        return ctx.level().getBlockState(ctx.cropPos().below()).is(Blocks.FARMLAND);
    }

    @Override
    public StageOutcome applyPlant(CropWorkContext ctx, CropSpec spec) {
        if (!Boolean.TRUE.equals(needsPlant(ctx, spec))) return StageOutcome.SKIPPED;
        // The seed is taken from a container before the block is placed, so a cell is never
        // planted without using one.
        if (!WorkContainers.consume(ctx.level(), ctx.chests(), spec.seed())) return StageOutcome.WAITING_MATERIAL;
        ctx.level().setBlock(ctx.cropPos(), CropRules.plantState(spec), Block.UPDATE_ALL);
        return StageOutcome.PROCESSED;
    }

    @Override
    public Boolean needsHarvest(CropWorkContext ctx, CropSpec spec) {
        if (ctx == null || ctx.level() == null || ctx.cropPos() == null) return Boolean.FALSE;
        BlockState at = ctx.level().getBlockState(ctx.cropPos());
        // A harvest needs both this crop's own plant block and CropAge.isMaxAge; a full-age plant
        // of another crop is left alone.
        return CropRules.isOwnPlant(spec, at) && CropAge.isMaxAge(at);
    }

    @Override
    public StageOutcome applyHarvest(CropWorkContext ctx, CropSpec spec) {
        if (!Boolean.TRUE.equals(needsHarvest(ctx, spec))) return StageOutcome.SKIPPED;
        ServerLevel level = ctx.level();
        BlockPos pos = ctx.cropPos();
        // Drops are computed from the current state and its block entity before the cell is
        // cleared, since clearing would lose them.
        List<ItemStack> drops = Block.getDrops(level.getBlockState(pos), level, pos, level.getBlockEntity(pos));
        WorkContainers.deposit(level, ctx.chests(), drops, pos);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // 容器中有种子时立即补种
        if (WorkContainers.consume(level, ctx.chests(), spec.seed())) {
            level.setBlock(pos, CropRules.plantState(spec), Block.UPDATE_ALL);
        }
        // The result is PROCESSED whether or not the replant succeeded.
        return StageOutcome.PROCESSED;
    }

    @Override
    public Boolean usesGroupedFarmScan(CropWorkContext ctx, CropSpec spec) {
        return Boolean.FALSE;
    }

    @Override
    public boolean allowWaterTroughCells(CropWorkContext ctx, CropSpec spec) {
        return true;
    }
}
