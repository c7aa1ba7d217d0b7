/*
 * Harvests crops defined in JSON for a farmland box and puts the harvest into the box's chests.
 * Every method takes the planted cell and derives the harvested block from harvest_height, so tall
 * crops are read and broken above their root. isReady decides whether to harvest, harvest breaks
 * the block and banks its drops, and replantIfNeeded then plants a seed taken from the chests.
 * Crops picked by use instead of by breaking go through rightClickHarvest, which drives a fake
 * player and collects the items that drop nearby.
 */
package com.belrivik.crop;

import com.belrivik.nsuk.WorkContainers;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** Harvesting JSON crops: by breaking the ripe block, or by a simulated right click. */
public final class CropHarvest {
    private CropHarvest() {
    }

    /** The block that is harvested: the cell, or harvest_height blocks above it. */
    private static BlockPos target(ResolvedCrop crop, BlockPos cell) {
        // Height 0 is the cell itself; with height 2 and the cell at y 64, the block at y 66 is
        // harvested.
        return cell.above(crop.spec().harvestHeight());
    }

    /** The crop's block at the harvest position is mature, or is its produce. */
    public static boolean isReady(ServerLevel level, ResolvedCrop crop, BlockPos cell) {
        BlockPos pos = target(crop, cell);
        // An unloaded position counts as not ready, so checking never reads a block from a chunk
        // that is not loaded.
        if (!level.isLoaded(pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        return crop.isMatureFull(state) || crop.isProduce(state);
    }

    /** Breaks the ripe block; its drops go into the chests and the rest is dropped where it stood. */
    public static void harvest(ServerLevel level, ResolvedCrop crop, List<BlockPos> chests, BlockPos cell) {
        BlockPos pos = target(crop, cell);
        // Drops are computed before the block is removed, because afterwards the state and block
        // entity they depend on are gone. No tool is passed, so they are the block's toolless
        // drops.
        List<ItemStack> drops = Block.getDrops(level.getBlockState(pos), level, pos, level.getBlockEntity(pos));
        // Breaks whatever stands at the target, ripe or not; isReady is the check for ripeness.
        // UPDATE_ALL notifies neighbours and clients.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        WorkContainers.deposit(level, chests, drops, pos);
    }

    /** When the harvest left the cell empty and its soil still fits, plants one seed from the chests. */
    public static void replantIfNeeded(ServerLevel level, ResolvedCrop crop, List<BlockPos> chests, BlockPos cell) {
        BlockState at = level.getBlockState(cell);
        // Anything solid in the cell, such as a crop that survived the harvest, blocks replanting.
        if (!at.isAir() && !at.canBeReplaced()) {
            return;
        }
        // Custom-soil crops test the block below against their soil list; other crops use the
        // plant block's own survival rule at the cell.
        boolean soilFits = crop.usesCustomSoil()
                ? crop.matchesSoil(level.getBlockState(cell.below()))
                : crop.plantState().canSurvive(level, cell);
        // The && keeps a seed in the chests when the soil does not fit, since consume runs only
        // after the soil check passes.
        if (soilFits && WorkContainers.consume(level, chests, crop.seed())) {
            level.setBlock(cell, crop.plantState(), Block.UPDATE_ALL);
        }
    }

    /**
     * A fake player uses the tool on the block; the items that appear around it go into the chests.
     *
     * @return true when the block took the use
     */
    public static boolean rightClickHarvest(ServerLevel level, List<BlockPos> chests, BlockPos pos, ItemStack tool) {
        // AABB(pos) is one block; inflating by 1.5 gives a 4-block cube around it, so for pos
        // 10,64,10 the area runs from 8.5,62.5,8.5 to 12.5,66.5,12.5.
        AABB area = new AABB(pos).inflate(1.5D);
        // The item ids present before the use let collectNewItems tell apart the items the use
        // produced from items already lying there.
        Set<UUID> before = CanopyCropWork.itemIds(level, area);
        boolean used = useItemOnAsPlayer(level, pos, tool);
        CanopyCropWork.collectNewItems(level, chests, area, before);
        return used;
    }

    public static boolean rightClickHarvestEmptyHand(ServerLevel level, List<BlockPos> chests, BlockPos pos) {
        return rightClickHarvest(level, chests, pos, ItemStack.EMPTY);
    }

    /**
     * A fake player uses a copy of the stack on the block, falling back to the empty-hand use as the game does.
     *
     * @return true when the use succeeded
     */
    public static boolean useItemOnAsPlayer(ServerLevel level, BlockPos pos, ItemStack stack) {
        // The stack is copied so the use can change or consume the copy without touching the
        // caller's stack.
        FakePlayer player = FakePlayerFactory.getMinecraft(level);
        ItemStack held = stack.copy();
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit aims at the block centre on its top face, as a click from above would.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        BlockState state = level.getBlockState(pos);
        try {
            ItemInteractionResult result = state.useItemOn(held, level, player, InteractionHand.MAIN_HAND, hit);
            if (result.consumesAction()) {
                return true;
            }
            // Only PASS_TO_DEFAULT_BLOCK_INTERACTION falls through to the empty-hand use; any
            // other result that does not consume the action returns false.
            return result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    && state.useWithoutItem(level, player, hit).consumesAction();
        } finally {
            // Emptying the hand in finally means the copy never stays in the fake player's hand,
            // even when the use throws.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
}
