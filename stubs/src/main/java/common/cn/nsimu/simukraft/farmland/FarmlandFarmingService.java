// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.farmland.FarmlandFarmingService: the farmer's work on a
// running box. Each tick the farmer takes the stages in order (water, till, plant, bonemeal, harvest) and does the
// first stage that has work: over the whole plot when the stage is scanned grouped, else on the first cell where the
// work gets done. A citizen farmer first walks to the cell. Every stage body is plain vanilla farming that asks the
// box's FarmCrop.
package common.cn.nsimu.simukraft.farmland;

import common.cn.nsimu.simukraft.citizen.CitizenData;
import common.cn.nsimu.simukraft.entity.CitizenEntity;
import common.cn.nsimu.simukraft.material.WorkContainerService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class FarmlandFarmingService {
    private static final String MISSING_SEED = "gui.simukraft.farmland.status.missing_seed";
    private static final String IDLE = "gui.simukraft.farmland.status.idle";
    private static final double REACH_SQR = 6.25;

    /** The farmer working a box this tick; an unattended runtime works without walking. */
    public static final class BoxRuntime {
        private final CitizenData farmer;
        private final CitizenEntity entity;

        public BoxRuntime(CitizenData farmer, CitizenEntity entity) {
            this.farmer = farmer;
            this.entity = entity;
        }

        public static BoxRuntime unattended() {
            return new BoxRuntime(null, null);
        }
    }

    private FarmlandFarmingService() {
    }

    public static void tickBox(ServerLevel level, FarmlandBoxManager manager, FarmlandBoxData box, BoxRuntime runtime,
                               long gameTime) {
        if (box == null || !box.running() || box.plot() == null) {
            return;
        }
        List<BlockPos> chests = FarmlandBoxService.resolveAdjacentChests(level, box.boxPos());
        FarmCrop crop = box.crop();
        String waiting = IDLE;
        for (FarmlandWorkPhase phase : FarmlandWorkPhase.values()) {
            if (phase == FarmlandWorkPhase.PLANT && !hasSeed(level, chests, crop)) {
                waiting = MISSING_SEED;
                continue;
            }
            boolean grouped = usesGroupedFarmScan(phase);
            boolean worked = false;
            FarmlandPlot plot = box.plot();
            for (int i = 0; i < plot.cellCount(); i++) {
                BlockPos cell = plot.cellAt(i);
                if (cell.getX() == box.boxPos().getX() && cell.getZ() == box.boxPos().getZ()
                        || !needs(phase, level, box, chests, cell)) {
                    continue;
                }
                if (!reached(level, box, runtime, new FarmlandWorkTarget(phase, cell))) {
                    box.setStatus(farmerStatusLabel(level, phase.statusKey(), crop));
                    return;
                }
                FarmlandWorkResult result = apply(phase, level, box, chests, cell);
                if (result == FarmlandWorkResult.PROCESSED) {
                    worked = true;
                } else if (result == FarmlandWorkResult.WAITING_SEED) {
                    waiting = MISSING_SEED;
                }
                if (!grouped && worked) {
                    break;
                }
            }
            if (worked) {
                box.setStatus(farmerStatusLabel(level, phase.statusKey(), crop));
                return;
            }
        }
        box.setStatus(farmerStatusLabel(level, waiting, crop));
    }

    private static boolean needs(FarmlandWorkPhase phase, ServerLevel level, FarmlandBoxData box, List<BlockPos> chests,
                                 BlockPos cell) {
        return switch (phase) {
            case WATER -> needsWaterWork(level, box, chests, cell);
            case TILL -> needsTillWork(level, box, cell);
            case PLANT -> needsPlantWork(level, box, cell);
            case BONEMEAL -> needsBonemealWork(level, box, chests, cell);
            case HARVEST -> needsHarvestWork(level, box, cell);
        };
    }

    private static FarmlandWorkResult apply(FarmlandWorkPhase phase, ServerLevel level, FarmlandBoxData box,
                                            List<BlockPos> chests, BlockPos cell) {
        return switch (phase) {
            case WATER -> applyWaterWork(level, box, chests, cell);
            case TILL -> applyTillWork(level, box, cell);
            case PLANT -> applyPlantWork(level, box, chests, cell);
            case BONEMEAL -> applyBonemealWork(level, box, chests, cell);
            case HARVEST -> applyHarvestWork(level, box, chests, cell);
        };
    }

    /** A citizen farmer walks toward the work anchor until close enough; without a citizen the work is in reach. */
    private static boolean reached(ServerLevel level, FarmlandBoxData box, BoxRuntime runtime, FarmlandWorkTarget target) {
        if (runtime == null || runtime.entity == null) {
            return true;
        }
        if (isCloseEnoughToWork(level, box.boxPos(), runtime.farmer, runtime.entity, target)) {
            return true;
        }
        Vec3 anchor = FarmlandWorkGeometry.workAnchorFor(level, box.boxPos(), target.cropPos());
        runtime.entity.getNavigation().moveTo(anchor.x, anchor.y, anchor.z, 1.0);
        return false;
    }

    public static boolean isCloseEnoughToWork(ServerLevel level, BlockPos box, CitizenData citizen, CitizenEntity entity,
                                              FarmlandWorkTarget target) {
        return entity.position().distanceToSqr(Vec3.atCenterOf(target.cropPos())) <= REACH_SQR;
    }

    /** Every fourth row of the plot, counted along Z, is a water trough. */
    private static boolean isTrough(FarmlandBoxData box, BlockPos cell) {
        return Math.floorMod(cell.getZ() - box.plot().min().getZ(), 4) == 3;
    }

    private static boolean isOpen(BlockState state) {
        return state.isAir() || state.canBeReplaced();
    }

    public static boolean needsWaterWork(ServerLevel level, FarmlandBoxData box, List<BlockPos> chests, BlockPos cell) {
        BlockState soil = level.getBlockState(cell.below());
        if (isTrough(box, cell)) {
            return !soil.is(Blocks.WATER);
        }
        return soil.is(Blocks.FARMLAND) && soil.getValue(FarmBlock.MOISTURE) < 7;
    }

    public static FarmlandWorkResult applyWaterWork(ServerLevel level, FarmlandBoxData box, List<BlockPos> chests,
                                                    BlockPos cell) {
        BlockState soil = level.getBlockState(cell.below());
        BlockState wet = isTrough(box, cell) ? Blocks.WATER.defaultBlockState()
                : soil.setValue(FarmBlock.MOISTURE, 7);
        level.setBlock(cell.below(), wet, Block.UPDATE_ALL);
        return FarmlandWorkResult.PROCESSED;
    }

    public static boolean needsTillWork(ServerLevel level, FarmlandBoxData box, BlockPos cell) {
        BlockState soil = level.getBlockState(cell.below());
        return !isTrough(box, cell) && (soil.is(Blocks.DIRT) || soil.is(Blocks.GRASS_BLOCK))
                && isOpen(level.getBlockState(cell));
    }

    public static FarmlandWorkResult applyTillWork(ServerLevel level, FarmlandBoxData box, BlockPos cell) {
        level.setBlock(cell.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
        return FarmlandWorkResult.PROCESSED;
    }

    public static boolean needsPlantWork(ServerLevel level, FarmlandBoxData box, BlockPos cell) {
        return !isTrough(box, cell) && level.getBlockState(cell.below()).is(Blocks.FARMLAND)
                && isOpen(level.getBlockState(cell)) && box.crop().shouldPlantAt(0, 0);
    }

    public static FarmlandWorkResult applyPlantWork(ServerLevel level, FarmlandBoxData box, List<BlockPos> chests,
                                                    BlockPos cell) {
        FarmCrop crop = box.crop();
        if (!WorkContainerService.consumeItem(level, chests, crop.seed())) {
            return FarmlandWorkResult.WAITING_SEED;
        }
        level.setBlock(cell, crop.plantState(), Block.UPDATE_ALL);
        return FarmlandWorkResult.PROCESSED;
    }

    public static boolean hasSeed(ServerLevel level, List<BlockPos> chests, FarmCrop crop) {
        return WorkContainerService.hasItem(level, chests, crop.seed());
    }

    public static boolean needsBonemealWork(ServerLevel level, FarmlandBoxData box, List<BlockPos> chests, BlockPos cell) {
        BlockState state = level.getBlockState(cell);
        FarmCrop crop = box.crop();
        return !isTrough(box, cell) && crop.isOwnPlant(state) && !crop.isMatureFull(state)
                && state.getBlock() instanceof BonemealableBlock growable
                && growable.isValidBonemealTarget(level, cell, state)
                && WorkContainerService.hasItem(level, chests, Items.BONE_MEAL);
    }

    public static FarmlandWorkResult applyBonemealWork(ServerLevel level, FarmlandBoxData box, List<BlockPos> chests,
                                                       BlockPos cell) {
        BlockState state = level.getBlockState(cell);
        if (!(state.getBlock() instanceof BonemealableBlock growable)
                || !WorkContainerService.consumeItem(level, chests, Items.BONE_MEAL)) {
            return FarmlandWorkResult.WAITING_SEED;
        }
        growable.performBonemeal(level, level.getRandom(), cell, state);
        return FarmlandWorkResult.PROCESSED;
    }

    public static boolean needsHarvestWork(ServerLevel level, FarmlandBoxData box, BlockPos cell) {
        return !isTrough(box, cell) && box.crop().isMatureFull(level.getBlockState(cell));
    }

    public static FarmlandWorkResult applyHarvestWork(ServerLevel level, FarmlandBoxData box, List<BlockPos> chests,
                                                      BlockPos cell) {
        BlockState state = level.getBlockState(cell);
        List<ItemStack> drops = Block.getDrops(state, level, cell, level.getBlockEntity(cell));
        level.setBlock(cell, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        WorkContainerService.depositDropsOrDrop(level, chests, drops, cell);
        return FarmlandWorkResult.PROCESSED;
    }

    /** The status line as a text component in JSON: the status with the crop's name. */
    public static String farmerStatusLabel(ServerLevel level, String statusKey, FarmCrop crop) {
        return Component.Serializer.toJson(
                Component.translatable(statusKey, Component.translatable(crop.translationKey())), level.registryAccess());
    }

    /** The host scans the whole plot in each stage. */
    public static boolean usesGroupedFarmScan(FarmlandWorkPhase phase) {
        return true;
    }
}
