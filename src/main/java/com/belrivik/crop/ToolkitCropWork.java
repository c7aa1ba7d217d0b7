/*
 * Adapts crops resolved from CropCatalog to the CropWork stages: till, plant, bonemeal and
 * harvest, plus the water, scan, UI and status hooks. Each hook looks up the crop by the spec's id
 * and routes to one helper by crop kind. The no-soil and fill-farmland flags are checked before
 * the canopy, trellis and custom-soil kinds. A null result, which an unresolved crop always gives,
 * leaves the decision to the caller. onTickStart and onTickEnd bracket a tick so that helpers such
 * as SoilCropWork.isWaterTroughCell can see the pushed box. Each apply method rechecks its stage
 * and returns SKIPPED when there is nothing to do.
 */
package com.belrivik.crop;

import com.belrivik.api.CropSpec;
import com.belrivik.api.CropWork;
import com.belrivik.api.CropWorkContext;
import com.belrivik.api.StageOutcome;
import com.belrivik.nsuk.WorkContainers;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** CropWork view over a toolkit-owned ResolvedCrop. */
public final class ToolkitCropWork implements CropWork {
    /**
     * Holds no state, so this one shared instance serves every crop.
     */
    public static final ToolkitCropWork INSTANCE = new ToolkitCropWork();

    /**
     * Status keys compared against the key given to statusLabel; only these three are ever
     * relabelled.
     */
    private static final String STATUS_MISSING_SEED =
            "gui.simukraft.farmland.status.missing_seed";
    private static final String STATUS_TILL =
            "gui.simukraft.farmland.status.till";
    private static final String STATUS_PLANT =
            "gui.simukraft.farmland.status.plant";

    private ToolkitCropWork() {
    }

    @Override
    public void onTickStart(CropWorkContext ctx, CropSpec spec) {
        // The box is null when the context data is not a FarmlandBoxData. The pop in onTickEnd
        // keeps each push paired.
        BoxContext.push(box(ctx));
    }

    @Override
    public void onTickEnd(CropWorkContext ctx, CropSpec spec) {
        BoxContext.pop();
    }

    @Override
    public BlockState plantState(CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        // Null when the spec's id does not resolve to a catalog crop.
        return crop == null ? null : crop.plantState();
    }

    @Override
    public boolean isMature(CropWorkContext ctx, BlockState state, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        // A resolved crop must be fully mature; an unresolved spec falls back to the interface
        // default.
        return crop != null ? crop.isMatureFull(state) : CropWork.super.isMature(ctx, state, spec);
    }

    @Override
    public boolean isOwnPlant(BlockState state, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        return crop != null
                ? crop.isOwnPlant(state)
                : CropWork.super.isOwnPlant(state, spec);
    }

    @Override
    public Boolean needsWater(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        if (crop == null) {
            return null;
        }
        // Crops on custom, replaced or no soil, or flagged noWater, are reported as never needing
        // water. All others return null so the caller decides.
        return crop.usesCustomSoil() || crop.spec().replaceSoil() || crop.spec().noSoil() || crop.spec().noWater()
                ? Boolean.FALSE
                : null;
    }

    @Override
    public Boolean needsTill(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        ServerLevel level = ctx.level();
        BlockPos cell = ctx.cropPos();
        if (crop == null || level == null || cell == null) {
            return null;
        }
        // Because of this order, a no-soil crop is never tilled even if it is also marked
        // fill-farmland, and a canopy crop is never tilled unless it carries one of those two
        // flags.
        if (crop.spec().noSoil()) {
            return Boolean.FALSE;
        }
        if (crop.spec().fillFarmland()) {
            return FarmlandFillWork.needsTill(level, cell);
        }
        if (crop.isCanopy()) {
            return Boolean.FALSE;
        }
        if (crop.isTrellisWork()) {
            return TrellisCropWork.needsTill(level, crop, cell);
        }
        return crop.usesCustomSoil() ? SoilCropWork.needsTill(level, crop, cell) : null;
    }

    @Override
    public StageOutcome applyTill(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        ServerLevel level = ctx.level();
        BlockPos cell = ctx.cropPos();
        if (crop == null || level == null || cell == null) {
            return null;
        }
        // Unlike needsTill there is no canopy branch here; any crop that is neither trellis nor
        // custom-soil gets null.
        if (crop.spec().noSoil()) {
            return StageOutcome.SKIPPED;
        }
        if (crop.spec().fillFarmland()) {
            if (!FarmlandFillWork.needsTill(level, cell)) {
                return StageOutcome.SKIPPED;
            }
            // Any false result from placement is reported as WAITING_MATERIAL, whatever the cause.
            return FarmlandFillWork.applyTill(level, ctx.chests(), cell)
                    ? StageOutcome.PROCESSED
                    : StageOutcome.WAITING_MATERIAL;
        }
        if (!crop.isTrellisWork() && !crop.usesCustomSoil()) {
            return null;
        }
        // Trellis handling takes priority over custom soil when a crop is both.
        boolean needed = crop.isTrellisWork()
                ? TrellisCropWork.needsTill(level, crop, cell)
                : SoilCropWork.needsTill(level, crop, cell);
        if (!needed) {
            return StageOutcome.SKIPPED;
        }
        boolean done = crop.isTrellisWork()
                ? TrellisCropWork.applyTill(level, crop, ctx.chests(), cell)
                : SoilCropWork.applyTill(level, crop, ctx.chests(), cell);
        return done ? StageOutcome.PROCESSED : StageOutcome.WAITING_MATERIAL;
    }

    @Override
    public Boolean needsPlant(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        ServerLevel level = ctx.level();
        BlockPos cell = ctx.cropPos();
        if (crop == null || level == null || cell == null) {
            return null;
        }
        if (crop.spec().noSoil()) {
            // A no-soil crop needs only a free or replaceable cell and a plant state that can
            // survive there.
            BlockState state = level.getBlockState(cell);
            if (!state.isAir() && !state.canBeReplaced()) {
                return Boolean.FALSE;
            }
            return crop.plantState().canSurvive(level, cell) ? Boolean.TRUE : Boolean.FALSE;
        }
        if (crop.spec().fillFarmland()) {
            BlockState state = level.getBlockState(cell);
            if (!state.isAir() && !state.canBeReplaced()) {
                return Boolean.FALSE;
            }
            // A fill-farmland crop plants only where the block below is vanilla farmland.
            return level.getBlockState(cell.below()).is(Blocks.FARMLAND)
                    ? Boolean.TRUE
                    : Boolean.FALSE;
        }
        if (crop.isCanopy()) {
            return CanopyCropWork.needsPlant(level, crop, cell);
        }
        if (crop.isTrellisWork()) {
            return TrellisCropWork.needsPlant(level, crop, cell);
        }
        return crop.usesCustomSoil() ? SoilCropWork.needsPlant(level, crop, cell) : null;
    }

    @Override
    public StageOutcome applyPlant(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        ServerLevel level = ctx.level();
        BlockPos cell = ctx.cropPos();
        if (crop == null || level == null || cell == null) {
            return null;
        }
        if (crop.spec().noSoil()) {
            // Reusing needsPlant applies the same free-cell and survival checks. The seed is
            // consumed before the block is set, so a missing seed leaves the cell untouched.
            if (!Boolean.TRUE.equals(needsPlant(ctx, spec))) {
                return StageOutcome.SKIPPED;
            }
            if (!WorkContainers.consume(level, ctx.chests(), crop.seed())) {
                return StageOutcome.WAITING_MATERIAL;
            }
            level.setBlock(cell, crop.plantState(), Block.UPDATE_ALL);
            return StageOutcome.PROCESSED;
        }
        // Same steps as the no-soil branch, but with the farmland check from needsPlant.
        if (crop.spec().fillFarmland()) {
            if (!Boolean.TRUE.equals(needsPlant(ctx, spec))) {
                return StageOutcome.SKIPPED;
            }
            if (!WorkContainers.consume(level, ctx.chests(), crop.seed())) {
                return StageOutcome.WAITING_MATERIAL;
            }
            level.setBlock(cell, crop.plantState(), Block.UPDATE_ALL);
            return StageOutcome.PROCESSED;
        }
        if (crop.isCanopy()) {
            if (!CanopyCropWork.needsPlant(level, crop, cell)) {
                return StageOutcome.SKIPPED;
            }
            return CanopyCropWork.applyPlant(level, crop, ctx.chests(), cell)
                    ? StageOutcome.PROCESSED
                    : StageOutcome.WAITING_MATERIAL;
        }
        if (!crop.isTrellisWork() && !crop.usesCustomSoil()) {
            return null;
        }
        boolean needed = crop.isTrellisWork()
                ? TrellisCropWork.needsPlant(level, crop, cell)
                : SoilCropWork.needsPlant(level, crop, cell);
        if (!needed) {
            return StageOutcome.SKIPPED;
        }
        boolean done = crop.isTrellisWork()
                ? TrellisCropWork.applyPlant(level, crop, ctx.chests(), cell)
                : SoilCropWork.applyPlant(level, crop, ctx.chests(), cell);
        return done ? StageOutcome.PROCESSED : StageOutcome.WAITING_MATERIAL;
    }

    @Override
    public Boolean needsBonemeal(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        ServerLevel level = ctx.level();
        BlockPos cell = ctx.cropPos();
        if (crop == null || level == null || cell == null) {
            return null;
        }
        if (crop.isCanopy()) {
            // Because of autoboxing, the result is FALSE rather than null when bone meal is wanted
            // but the chests hold none.
            return CanopyCropWork.needsBonemeal(level, crop, cell)
                    && WorkContainers.has(level, ctx.chests(), Items.BONE_MEAL);
        }
        // Only canopy and trellis crops are bone-mealed here; all other crops get null.
        if (!crop.isTrellisWork()) {
            return null;
        }
        return TrellisCropWork.needsBonemeal(level, crop, cell)
                && WorkContainers.has(level, ctx.chests(), Items.BONE_MEAL);
    }

    @Override
    public StageOutcome applyBonemeal(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        ServerLevel level = ctx.level();
        BlockPos cell = ctx.cropPos();
        if (crop == null || level == null || cell == null) {
            return null;
        }
        if (crop.isCanopy()) {
            // Like the trellis below: one bone meal from the chests for each bone-mealing.
            if (!CanopyCropWork.needsBonemeal(level, crop, cell)) {
                return StageOutcome.SKIPPED;
            }
            if (!WorkContainers.consume(level, ctx.chests(), Items.BONE_MEAL)) {
                return StageOutcome.WAITING_MATERIAL;
            }
            CanopyCropWork.applyBonemeal(level, crop, cell);
            return StageOutcome.PROCESSED;
        }
        if (!crop.isTrellisWork()) {
            return null;
        }
        if (!TrellisCropWork.needsBonemeal(level, crop, cell)) {
            return StageOutcome.SKIPPED;
        }
        if (!WorkContainers.consume(level, ctx.chests(), Items.BONE_MEAL)) {
            return StageOutcome.WAITING_MATERIAL;
        }
        TrellisCropWork.applyBonemeal(level, crop, cell);
        return StageOutcome.PROCESSED;
    }

    @Override
    public Boolean needsHarvest(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        ServerLevel level = ctx.level();
        BlockPos cell = ctx.cropPos();
        if (crop == null || level == null || cell == null) {
            return null;
        }
        if (crop.isCanopy()) {
            return CanopyCropWork.isReadyToHarvest(level, crop, cell);
        }
        if (crop.isTrellisWork()) {
            return TrellisCropWork.isReadyToHarvest(level, crop, cell);
        }
        // Stem crops are left to the caller; other crops use the generic readiness check.
        return crop.isStem() ? null : CropHarvest.isReady(level, crop, cell);
    }

    @Override
    public StageOutcome applyHarvest(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        ServerLevel level = ctx.level();
        BlockPos cell = ctx.cropPos();
        if (crop == null || level == null || cell == null) {
            return null;
        }
        if (crop.isCanopy()) {
            if (!CanopyCropWork.isReadyToHarvest(level, crop, cell)) {
                return StageOutcome.SKIPPED;
            }
            CanopyCropWork.harvest(level, crop, ctx.chests(), cell);
            return StageOutcome.PROCESSED;
        }
        if (crop.isTrellisWork()) {
            if (!TrellisCropWork.isReadyToHarvest(level, crop, cell)) {
                return StageOutcome.SKIPPED;
            }
            TrellisCropWork.harvest(level, crop, ctx.chests(), cell);
            return StageOutcome.PROCESSED;
        }
        if (crop.isStem()) {
            return null;
        }
        if (!CropHarvest.isReady(level, crop, cell)) {
            return StageOutcome.SKIPPED;
        }
        // Harvest and replant happen on the same cell in one pass, both drawing on the same
        // chests.
        CropHarvest.harvest(level, crop, ctx.chests(), cell);
        CropHarvest.replantIfNeeded(level, crop, ctx.chests(), cell);
        return StageOutcome.PROCESSED;
    }

    /** Reports work as available without a seed when canopy support or seedless trellis work is pending. */
    @Override
    public Boolean seedAvailable(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        // This never returns FALSE. It gives TRUE for pending canopy support or seedless trellis
        // work and null in every other case.
        return crop == null || ctx.level() == null
                ? null
                : crop.isCanopy()
                        ? (CanopyCropWork.needsSupport(ctx.level(), crop) ? Boolean.TRUE : null)
                        : crop.isTrellisWork() && TrellisCropWork.needsSeedlessPlantWork(ctx.level(), crop)
                                ? Boolean.TRUE
                                : null;
    }

    @Override
    public Boolean usesGroupedFarmScan(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        if (crop == null) {
            return null;
        }
        // Custom-soil, fill-farmland, replaced-soil and no-soil crops opt out of grouped scanning
        // with FALSE; others return null.
        return crop.usesCustomSoil()
                || crop.spec().fillFarmland()
                || crop.spec().replaceSoil()
                || crop.spec().noSoil()
                ? Boolean.FALSE
                : null;
    }

    @Override
    public boolean allowWaterTroughCells(CropWorkContext ctx, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        // An unresolved crop never allows trough cells; a resolved one does only when its spec
        // sets allowWaterTrough.
        return crop != null && crop.spec().allowWaterTrough();
    }

    @Override
    public Boolean usesTrellisWork(CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        return crop == null ? null : crop.isTrellisWork();
    }

    @Override
    public boolean hiddenFromUi(CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        return crop != null && crop.spec().hidden();
    }

    @Override
    public Component statusLabel(CropWorkContext ctx, String statusKey, CropSpec spec) {
        ResolvedCrop crop = crop(spec);
        if (crop == null || !isSupplyStatus(statusKey)) {
            return null;
        }
        ServerLevel level = ctx.level();
        if (level == null) {
            return null;
        }
        // Special case for fill-farmland crops: when the cell still needs tilling and the chests
        // hold no soil item, the seed status becomes a waiting-for-soil label naming dirt.
        if (crop.spec().fillFarmland()
                && STATUS_MISSING_SEED.equals(statusKey)) {
            BlockPos cell = ctx.cropPos();
            if (cell != null
                    && FarmlandFillWork.needsTill(level, cell)
                    && FarmlandFillWork.findSoilItem(level, ctx.chests()) == null) {
                return Component.translatable("gui.belrivik.waiting_soil",
                        new ItemStack(Items.DIRT).getHoverName());
            }
        }
        // Past this point only custom-soil or canopy crops are relabelled. Non-canopy crops take
        // their status item from the trellis helper even when they are not trellis work.
        if (!crop.usesCustomSoil() && !crop.isCanopy()) {
            return null;
        }
        Item item = crop.isCanopy()
                ? CanopyCropWork.statusItemForPhase(level, crop, box(ctx), statusKey)
                : TrellisCropWork.statusItemForPhase(level, crop, box(ctx), statusKey);
        // The label names the status item when there is one; otherwise it uses the crop's own
        // translation key.
        Component cropName = item != null && item != Items.AIR
                ? item.getName(new ItemStack(item))
                : Component.translatable(crop.translationKey());
        boolean seedPhase = STATUS_MISSING_SEED.equals(statusKey);
        boolean tillPhase = STATUS_TILL.equals(statusKey);
        boolean needsSoil = item != null
                && item != Items.AIR
                && crop.soilItems().contains(item);
        boolean needsSeed = item != null && item != Items.AIR && item == crop.seed();
        // How the key is chosen: the seed status with a soil item gives waiting_soil. With the
        // seed itself, it keeps the seed key. With any other item, or none, it gives
        // trellis.waiting_item. The till status gives trellis.placing_soil. The plant status gives
        // trellis.placing_item for a trellis crop whose item is not its seed, and otherwise keeps
        // the plant key.
        String labelKey = seedPhase && needsSoil
                ? "gui.belrivik.waiting_soil"
                : seedPhase && needsSeed
                        ? statusKey
                        : seedPhase
                                ? "gui.belrivik.trellis.waiting_item"
                                : tillPhase
                                        ? "gui.belrivik.trellis.placing_soil"
                                        : crop.isTrellisWork() && !needsSeed
                                                ? "gui.belrivik.trellis.placing_item"
                                                : statusKey;
        return Component.translatable(labelKey, cropName);
    }

    private static boolean isSupplyStatus(String statusKey) {
        return STATUS_MISSING_SEED.equals(statusKey)
                || STATUS_TILL.equals(statusKey)
                || STATUS_PLANT.equals(statusKey);
    }

    private static ResolvedCrop crop(CropSpec spec) {
        // Null for a missing spec or id, and for an id the catalog cannot resolve.
        return spec == null || spec.id() == null
                ? null
                : CropCatalog.resolve(spec.id()).orElse(null);
    }

    private static FarmlandBoxData box(CropWorkContext ctx) {
        // Null when the context is null or its data is not a farmland box.
        return ctx != null && ctx.data() instanceof FarmlandBoxData data ? data : null;
    }
}
