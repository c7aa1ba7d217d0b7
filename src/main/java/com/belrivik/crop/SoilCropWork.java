/*
 * Decides and performs tilling and planting for crops that need a crop-specific soil block under
 * them, drawing items from the given work chests. needsTill and needsPlant only read the world.
 * applyTill and applyPlant re-run those checks themselves before taking any item, so calling an
 * apply method alone is enough. The shared ready gate turns away null input, missing crops, crops
 * without custom soil and unloaded cells. isWaterTroughCell instead reads the box set for the
 * current tick through BoxContext.
 */
package com.belrivik.crop;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandPlot;
import common.cn.nsimu.simukraft.material.WorkContainerService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Tilling and planting for soil crops with custom soil. */
public final class SoilCropWork {
    private SoilCropWork() {
    }

    /** True when a tick-local box is processing and this cell belongs to one of its trough rows. */
    public static boolean isWaterTroughCell(BlockPos pos) {
        if (pos == null) {
            return false;
        }
        FarmlandBoxData data = BoxContext.currentBox().orElse(null);
        FarmlandPlot plot = data != null ? data.plot() : null;
        // Rows repeat every four blocks along z from the plot's minimum z, and the fourth row of
        // each group is a trough. For example, with a minimum z of 10, z 13 and 17 are troughs
        // (offsets 3 and 7), and so is z 9, because floorMod(-1, 4) is 3. With no current box or
        // plot the answer is false.
        return plot != null && Math.floorMod(pos.getZ() - plot.min().getZ(), 4) == 3;
    }

    public static boolean needsTill(ServerLevel level, ResolvedCrop crop, BlockPos cell) {
        if (!ready(level, crop, cell)) {
            return false;
        }
        // The soil is the block directly under the crop cell. Soil that already matches, or any
        // block holding a fluid, is never tilled.
        BlockState soil = level.getBlockState(cell.below());
        if (crop.matchesSoil(soil) || !soil.getFluidState().isEmpty()) {
            return false;
        }
        // With replaceSoil any block may be swapped except bedrock or a block with a block entity.
        // Otherwise only empty, replaceable, dirt-like or crop-excluded soil qualifies.
        if (crop.spec() != null && crop.spec().replaceSoil()) {
            return !soil.hasBlockEntity() && !soil.is(Blocks.BEDROCK);
        }
        return soil.isAir()
                || soil.canBeReplaced()
                || isLooseSoil(soil)
                || crop.isExcludedSoil(soil);
    }

    public static boolean applyTill(
            ServerLevel level, ResolvedCrop crop, List<BlockPos> chests, BlockPos cell) {
        if (!needsTill(level, crop, cell)) {
            return false;
        }
        // The soil item is taken from the chests before any block changes, so a non-block item or
        // a failed consume leaves the world as it was.
        Item item = availableSoilItem(level, chests, crop);
        if (!(item instanceof BlockItem block) || !WorkContainerService.consumeItem(level, chests, item)) {
            return false;
        }
        BlockPos soilCell = cell.below();
        BlockState old = level.getBlockState(soilCell);
        // Drops are read while the old block and its block entity still exist. The cell is then
        // cleared and the drops go to the chests or onto the ground. Air is skipped.
        if (!old.isAir()) {
            List<ItemStack> drops =
                    Block.getDrops(old, level, soilCell, level.getBlockEntity(soilCell));
            level.setBlock(soilCell, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            WorkContainerService.depositDropsOrDrop(level, chests, drops, soilCell);
        }
        level.setBlock(soilCell, block.getBlock().defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }

    public static boolean needsPlant(ServerLevel level, ResolvedCrop crop, BlockPos cell) {
        if (!ready(level, crop, cell) || !crop.matchesSoil(level.getBlockState(cell.below()))) {
            return false;
        }
        BlockState current = level.getBlockState(cell);
        return current.isAir() || current.canBeReplaced();
    }

    public static boolean applyPlant(
            ServerLevel level, ResolvedCrop crop, List<BlockPos> chests, BlockPos cell) {
        if (!needsPlant(level, crop, cell)) {
            return false;
        }
        // One seed is taken, then the plant state is set on the matching soil checked above, with
        // no separate survival check.
        if (!WorkContainerService.consumeItem(level, chests, crop.seed())) {
            return false;
        }
        level.setBlock(cell, crop.plantState(), Block.UPDATE_ALL);
        return true;
    }

    private static Item availableSoilItem(
            ServerLevel level, List<BlockPos> chests, ResolvedCrop crop) {
        if (level != null && chests != null && crop != null) {
            // Returns the first listed soil item that the chests hold. If none is held, it falls
            // back to the crop's main soil item without checking the chests.
            for (Item item : crop.soilItems()) {
                if (item != null && item != Items.AIR && WorkContainerService.hasItem(level, chests, item)) {
                    return item;
                }
            }
        }
        return crop != null ? crop.soilItem() : Items.AIR;
    }

    private static boolean ready(ServerLevel level, ResolvedCrop crop, BlockPos cell) {
        // The isLoaded check keeps every later read to loaded positions.
        return level != null
                && crop != null
                && crop.usesCustomSoil()
                && !crop.isMissing()
                && cell != null
                && level.isLoaded(cell);
    }

    /**
     * Vanilla dirt-family blocks that may be dug out and replaced by the crop's own soil.
     */
    private static boolean isLooseSoil(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.DIRT)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.PODZOL)
                || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.FARMLAND)
                || state.is(Blocks.DIRT_PATH);
    }
}
