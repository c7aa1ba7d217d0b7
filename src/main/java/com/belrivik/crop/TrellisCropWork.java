package com.belrivik.crop;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxService;
import common.cn.nsimu.simukraft.farmland.FarmlandPlot;
import common.cn.nsimu.simukraft.material.WorkContainerService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/**
 * Fixed-pattern executor for data-defined trellis/lattice/vine-stack crops.
 */
public final class TrellisCropWork {
    /**
     * The trellis layout is measured from a cell's floor level y: posts fill y to y+2 on corner
     * cells, the beam sits at y+3, and hang slots are y+1 to y+3. stemColumnTop scans up to y+5
     * from the same constant.
     */
    public static final int TRELLIS_HEIGHT = 3;
    public static final int VINE_LAYERS = TRELLIS_HEIGHT;
    /**
     * Minimum CropAge.ageOf values at which a lattice block, or the top block of a vine stack,
     * counts as ripe for harvest and for the status items.
     */
    private static final int LATTICE_HARVEST_AGE = 3;
    private static final int VINE_STACK_HARVEST_AGE = 4;
    /**
     * Block-state property names matched by string over getProperties(), so a support block that
     * lacks one of them keeps its default for that property, and booleanValue reports false.
     */
    private static final String TYPE = "type";
    private static final String SINGLE = "single";
    private static final String WAXED = "waxed";
    private static final ResourceLocation GREEN_GRAPE = ResourceLocation.parse("kaleidoscope_tavern:green_grape");
    private static final ResourceLocation LEGACY_TRELLIS_ID = ResourceLocation.parse("kaleidoscope_tavern:trellis");
    /**
     * Lazily resolved block for LEGACY_TRELLIS_ID. It is set to AIR when the id is not registered,
     * so later isLegacyTrellis calls skip the registry lookup and never match.
     */
    private static Block legacyTrellis;

    private TrellisCropWork() {}

    /**
     * Chooses the item a box shows for its current need. A null crop gives AIR and missing level
     * or box data gives the seed. Lattice, vine-stack and soil crops go to their own pickers.
     * Trellis crops report the support item for the first open post or beam, then the seed while
     * any vine slot is open, then the fruit once every slot is filled and all fruit is mature. A
     * seed or fruit the chests lack is returned first.
     */
    public static Item statusItem(ServerLevel level, ResolvedCrop crop, FarmlandBoxData data) {
        if (crop == null) {
            return Items.AIR;
        }
        if (level == null || data == null || data.plot() == null || data.boxPos() == null) {
            return crop.seed();
        }
        FarmlandPlot plot = data.plot();
        List<BlockPos> chests = FarmlandBoxService.resolveAdjacentChests(level, data.boxPos());
        BlockPos boxPos = data.boxPos();
        if (crop.isLattice()) {
            return latticeStatusItem(level, crop, plot, boxPos, chests);
        }
        if (crop.isVineStack()) {
            return vineStackStatusItem(level, crop, plot, boxPos, chests);
        }
        if (!crop.isTrellis()) {
            return soilCropStatusItem(level, crop, plot, boxPos, chests);
        }
        // True when hasFrameWork finds any open post or beam slot. While it is true, the first
        // cell with its own gap returns the support item.
        boolean missingFrame = hasFrameWork(level, crop, plot, boxPos);
        boolean vinesFull = true;
        boolean allRipe = true;
        // Math.max(1, ...) runs the loop once even when the plot reports zero cells. The box's own
        // column is skipped by matching x and z, whatever its height.
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos pos = plot.cellAt(i);
            if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ() || !level.isLoaded(pos)) continue;
            if (missingFrame) {
                if (isCorner(plot, pos)) {
                    if (missingPost(level, crop, pos) == null) continue;
                    return frameWorkShortage(pos, chests, level, crop);
                }
                if (missingBeam(level, crop, pos) == null) continue;
                return frameWorkShortage(pos, chests, level, crop);
            }
            if (isCorner(plot, pos)) continue;
            // A cell with an open vine slot clears both flags. A filled cell still clears allRipe
            // when one of its fruit blocks is below max age or one of its hang slots is unloaded.
            if (firstEmptyVine(level, crop, pos) != null) {
                vinesFull = false;
                allRipe = false;
                continue;
            }
            if (allHangMatureOrAbsent(level, crop, pos)) continue;
            allRipe = false;
        }
        Item fallback = Items.AIR;
        // Second pass: if vines are not full, it returns the seed at the first open cell when the
        // chests lack it, and otherwise keeps the seed as the fallback. If everything is ripe, it
        // does the same with the fruit. When vines are full but not all ripe, every cell is
        // skipped, the fallback stays AIR and the method returns crop.fruitItem().
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos pos = plot.cellAt(i);
            if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ() || !level.isLoaded(pos) || isCorner(plot, pos)) continue;
            if (!vinesFull) {
                if (firstEmptyVine(level, crop, pos) == null) continue;
                Item seed = crop.seed();
                if (seed != Items.AIR && !WorkContainerService.hasItem(level, chests, seed)) {
                    return seed;
                }
                if (fallback == Items.AIR) {
                    fallback = seed;
                    continue;
                }
                continue;
            }
            if (!allRipe) continue;
            Item fruit = crop.fruitItem();
            if (fruit != Items.AIR && !WorkContainerService.hasItem(level, chests, fruit)) {
                return fruit;
            }
            if (fallback != Items.AIR) continue;
            fallback = fruit;
        }
        return fallback != Items.AIR ? fallback : crop.fruitItem();
    }

    /**
     * Like statusItem, but steered by the phase name's suffix. For example, "x.till" returns the
     * first soil item found in the chests, or crop.soilItem() when none is there. A name ending in
     * ".plant" walks each layout's planting order: supports or lattice first, then seed, then
     * fruit. Any other phase, including null, falls back to the layout's normal status item.
     */
    public static Item statusItemForPhase(ServerLevel level, ResolvedCrop crop, FarmlandBoxData data, String phase) {
        if (crop == null) {
            return Items.AIR;
        }
        if (level == null || data == null || data.plot() == null || data.boxPos() == null) {
            return crop.seed();
        }
        FarmlandPlot plot = data.plot();
        List<BlockPos> chests = FarmlandBoxService.resolveAdjacentChests(level, data.boxPos());
        boolean tilling = phase != null && phase.endsWith(".till");
        boolean planting = phase != null && phase.endsWith(".plant");
        if (tilling) {
            Item soil = availableSoilItem(level, chests, crop);
            return soil != Items.AIR ? soil : crop.soilItem();
        }
        if (planting) {
            if (crop.isLattice()) {
                if (anyLatticeToDo(level, crop, plot, data.boxPos())) return availableLatticeItem(level, chests, crop);
                // The lattice frame is complete here, so the shown item moves on to the seed and,
                // once every lattice is seeded, to the fruit. Each step falls back to the next
                // item when the crop declares AIR.
                if (anyLatticeUnseeded(level, crop, plot, data.boxPos())) return crop.seed() != Items.AIR ? crop.seed() : crop.soilItem();
                Item fi = crop.fruitItem(); return fi != Items.AIR ? fi : crop.seed();
            }
            if (crop.isVineStack()) {
                if (anyStemStackToDo(level, crop, plot, data.boxPos())) return supportItem(crop);
                if (anyTopStemUnseeded(level, crop, plot, data.boxPos())) return crop.seed() != Items.AIR ? crop.seed() : crop.soilItem();
                Item fi = crop.fruitItem(); return fi != Items.AIR ? fi : crop.seed();
            }
            if (!crop.isTrellis()) return crop.seed() != Items.AIR ? crop.seed() : crop.soilItem();
            // Trellis planting shows support while any frame slot is open, seed while a vine slot
            // is open, and fruit only while hang fruit exists and none of it is mature.
            if (hasFrameWork(level, crop, plot, data.boxPos())) return supportItem(crop);
            if (anyHangEmpty(level, crop, plot, data.boxPos())) return crop.seed() != Items.AIR ? crop.seed() : crop.soilItem();
            if (allHangGrowing(level, crop, plot, data.boxPos())) { Item fi = crop.fruitItem(); return fi != Items.AIR ? fi : crop.seed(); }
            return crop.seed() != Items.AIR ? crop.seed() : crop.soilItem();
        }
        if (crop.isLattice()) return latticeStatusItem(level, crop, plot, data.boxPos(), chests);
        if (crop.isVineStack()) return vineStackStatusItem(level, crop, plot, data.boxPos(), chests);
        if (crop.isTrellis()) return statusItem(level, crop, data);
        return soilCropStatusItem(level, crop, plot, data.boxPos(), chests);
    }

    /**
     * Returns false if any hang slot is unloaded. Otherwise it returns true only when no slot
     * holds this crop's fruit below maximum age.
     */
    private static boolean allHangMatureOrAbsent(ServerLevel level, ResolvedCrop crop, BlockPos cell) {
        boolean hasImmature = false;
        for (BlockPos hangPos : hangPositions(cell)) {
            if (!level.isLoaded(hangPos)) return false;
            BlockState hang = level.getBlockState(hangPos);
            if (crop.isFruit(hang) && !CropAge.isMaxAge(hang)) hasImmature = true;
        }
        return !hasImmature;
    }

    private static Item frameWorkShortage(BlockPos cell, List<BlockPos> chests, ServerLevel level, ResolvedCrop crop) {
        return supportItem(crop);
    }

    /**
     * True when any loaded, non-corner cell outside the box column still has a slot that
     * firstEmptyVine would plant.
     */
    private static boolean anyHangEmpty(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot, BlockPos boxPos) {
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos cell = plot.cellAt(i);
            if (cell.getX() == boxPos.getX() && cell.getZ() == boxPos.getZ() || !level.isLoaded(cell) || isCorner(plot, cell)) continue;
            if (firstEmptyVine(level, crop, cell) != null) return true;
        }
        return false;
    }

    /**
     * True only when no cell has an open vine slot, at least one fruit block sits in a loaded hang
     * slot, and none of those fruit blocks is at max age. For example, a single fruit at age 2
     * gives true, one mature fruit anywhere gives false, and no fruit at all gives false.
     */
    private static boolean allHangGrowing(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot, BlockPos boxPos) {
        boolean found = false;
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos cell = plot.cellAt(i);
            if (cell.getX() == boxPos.getX() && cell.getZ() == boxPos.getZ() || !level.isLoaded(cell) || isCorner(plot, cell)) continue;
            if (firstEmptyVine(level, crop, cell) != null) return false;
            for (BlockPos hp : hangPositions(cell)) {
                if (!level.isLoaded(hp)) continue;
                BlockState hs = level.getBlockState(hp);
                if (crop.isFruit(hs)) { found = true; if (CropAge.isMaxAge(hs)) return false; }
            }
        }
        return found;
    }

    /**
     * True when any loaded cell outside the box column lacks part of the frame: a post on a
     * corner, or the beam at y+3 elsewhere. Corners are judged against the current box's plot
     * through isCorner(pos), not against the plot argument.
     */
    private static boolean hasFrameWork(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot, BlockPos boxPos) {
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos pos = plot.cellAt(i);
            if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ() || !level.isLoaded(pos)) continue;
            if (isCorner(pos)) {
                if (missingPost(level, crop, pos) != null) return true;
                continue;
            }
            if (missingBeam(level, crop, pos) != null) return true;
        }
        return false;
    }

    /**
     * For ordinary soil crops it stops at the first cell that needs tilling. It returns the soil
     * item when the chests hold none of the crop's soil items, otherwise the seed when the chests
     * lack it, otherwise the seed, or the soil item when the seed is AIR.
     */
    private static Item soilCropStatusItem(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot,
                                           BlockPos boxPos, List<BlockPos> chests) {
        Item seed = crop.seed();
        boolean anyNeedsTill = false;
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos pos = plot.cellAt(i);
            if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ()) continue;
            if (!level.isLoaded(pos)) continue;
            if (SoilCropWork.needsTill(level, crop, pos)) { anyNeedsTill = true; break; }
        }
        if (anyNeedsTill && !hasAnySoilItem(level, chests, crop)) return crop.soilItem();
        if (seed != Items.AIR && !WorkContainerService.hasItem(level, chests, seed)) return seed;
        return seed != Items.AIR ? seed : crop.soilItem();
    }

    private static boolean hasAnySoilItem(ServerLevel level, List<BlockPos> chests, ResolvedCrop crop) {
        for (Item soil : crop.soilItems()) {
            if (soil == null || soil == Items.AIR) continue;
            if (WorkContainerService.hasItem(level, chests, soil)) return true;
        }
        return false;
    }

    /**
     * Returns the first of the crop's soil items that the chests hold. With none present, or with
     * a null argument, it returns crop.soilItem(), or AIR for a null crop.
     */
    private static Item availableSoilItem(ServerLevel level, List<BlockPos> chests, ResolvedCrop crop) {
        if (level == null || chests == null || crop == null) return crop != null ? crop.soilItem() : Items.AIR;
        for (Item soil : crop.soilItems()) {
            if (soil == null || soil == Items.AIR) continue;
            if (WorkContainerService.hasItem(level, chests, soil)) return soil;
        }
        return crop != null ? crop.soilItem() : Items.AIR;
    }

    /**
     * A cell needs tilling only when the block under it does not already match the crop's soil and
     * is air, replaceable, one of the loose soils, or excluded soil. So a stone floor is never
     * tilled. Trellis corner cells and water-trough cells are always skipped.
     */
    public static boolean needsTill(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        if (!ready(level, crop, pos) || crop.isTrellis() && isCorner(pos)) return false;
        if (isWaterTroughCell(pos)) return false;
        BlockState floor = level.getBlockState(pos.below());
        return !matchesSoil(crop, floor)
                && (floor.isAir() || floor.canBeReplaced() || isLooseSoil(floor) || crop.isExcludedSoil(floor));
    }

    /**
     * The soil item must be a BlockItem and must be consumed before the world changes, so a failed
     * consume leaves the floor as it was. A non-air floor is broken first, and its drops go to the
     * chests or into the world. The soil block's default state is placed afterwards.
     */
    public static boolean applyTill(ServerLevel level, ResolvedCrop crop, List<BlockPos> chests, BlockPos pos) {
        if (!needsTill(level, crop, pos)) return false;
        Item soilItem = availableSoilItem(level, chests, crop);
        if (!(soilItem instanceof BlockItem)) return false;
        if (!WorkContainerService.consumeItem(level, chests, soilItem)) return false;
        BlockPos floorPos = pos.below();
        BlockState floor = level.getBlockState(floorPos);
        if (!floor.isAir()) {
            List<ItemStack> drops = Block.getDrops(floor, level, floorPos, level.getBlockEntity(floorPos));
            level.setBlock(floorPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            WorkContainerService.depositDropsOrDrop(level, chests, drops, floorPos);
        }
        level.setBlock(floorPos, ((BlockItem) soilItem).getBlock().defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }

    /**
     * Planting need per layout. Lattice cells skip aisles. Trellis corners need only a missing
     * post. Other trellis cells need planting when crop blocks are in the way, or when the soil
     * matches, the base block is open, and the beam or a vine slot is still missing.
     */
    public static boolean needsPlant(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        if (!ready(level, crop, pos)) {
            return false;
        }
        if (isWaterTroughCell(pos)) return false;
        if (crop.isLattice()) {
            if (isLatticeAisle(pos)) return false;
            return needsLatticePlant(level, crop, pos);
        }
        if (crop.isVineStack()) {
            return needsVineStackPlant(level, crop, pos);
        }
        if (isCorner(pos)) {
            return missingPost(level, crop, pos) != null;
        }
        if (lowestClutter(level, crop, pos) != null) return true;
        if (!matchesSoil(crop, level.getBlockState(pos.below()))) return false;
        BlockState base = level.getBlockState(pos);
        if (!(base.isAir() || base.canBeReplaced())) return false;
        return beamMissing(level, crop, pos) || firstEmptyVine(level, crop, pos) != null;
    }

    /**
     * Does one planting step per call. For a trellis edge cell the order is: clear the lowest crop
     * block in the way, place the beam, wait until the whole plot's frame is complete, then plant
     * one vine slot. The vine costs one seed, keeps the slot's waterlogged value, and is set to
     * max age when plantMature() is true.
     */
    public static boolean applyPlant(ServerLevel level, ResolvedCrop crop, List<BlockPos> chests, BlockPos pos) {
        if (!needsPlant(level, crop, pos)) return false;
        if (crop.isLattice()) {
            if (isLatticeAisle(pos)) return false;
            return applyLatticePlant(level, crop, chests, pos);
        }
        if (crop.isVineStack()) {
            return applyVineStackPlant(level, crop, chests, pos);
        }
        if (isCorner(pos)) {
            BlockPos post = missingPost(level, crop, pos);
            return placeSupport(level, crop, chests, pos, post, true);
        }
        BlockPos clutter = lowestClutter(level, crop, pos);
        if (clutter != null) {
            breakStructure(level, chests, clutter);
            return true;
        }
        BlockPos beam = missingBeam(level, crop, pos);
        if (beam != null) return placeSupport(level, crop, chests, pos, beam, false);
        FarmlandBoxData ctx = BoxContext.currentBox().orElse(null);
        // Vines wait while hasFrameWork reports a missing post or beam anywhere in the current
        // box's plot.
        if (ctx != null && ctx.plot() != null && hasFrameWork(level, crop, ctx.plot(), ctx.boxPos())) return false;
        BlockPos vine = firstEmptyVine(level, crop, pos);
        if (vine == null) return false;
        if (!WorkContainerService.consumeItem(level, chests, crop.seed())) return false;
        BlockState vineState = level.getBlockState(vine);
        BlockState target = crop.plantBlock().defaultBlockState();
        // Copying WATERLOGGED from the block being replaced keeps water in a flooded slot instead
        // of resetting it to the plant's default.
        if (vineState.hasProperty(BlockStateProperties.WATERLOGGED)
                && target.hasProperty(BlockStateProperties.WATERLOGGED)) {
            target = target.setValue(BlockStateProperties.WATERLOGGED,
                    vineState.getValue(BlockStateProperties.WATERLOGGED));
        }
        if (crop.plantMature()) {
            target = CropAge.resetToMaxAge(target);
        }
        level.setBlock(vine, target, Block.UPDATE_ALL);
        refreshShape(level, vine);
        return true;
    }

    /**
     * Bonemeal targets per layout: the lattice block itself, the vine at y+1 for vine stacks, and
     * for trellis cells the first hang slot holding immature fruit. When that first slot is empty
     * instead, the target is the vine at the beam position, y+3. Corners are never bonemealed.
     */
    public static boolean needsBonemeal(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        if (!ready(level, crop, pos)) return false;
        if (crop.isLattice()) {
            BlockState lattice = level.getBlockState(pos);
            return crop.matchesLattice(lattice) && canBonemeal(level, pos, lattice);
        }
        if (crop.isVineStack()) {
            BlockPos vine = pos.above(1);
            if (!level.isLoaded(vine)) return false;
            BlockState vineState = level.getBlockState(vine);
            return crop.isVine(vineState) && canBonemeal(level, vine, vineState);
        }
        if (isCorner(pos)) return false;
        BlockPos hang = firstHangPos(level, crop, pos);
        if (hang == null) return false;
        BlockState hangState = level.getBlockState(hang);
        if (crop.isFruit(hangState)) {
            return !CropAge.isMaxAge(hangState) && canBonemeal(level, hang, hangState);
        }
        if (hangState.isAir() || hangState.canBeReplaced()) {
            if (beamMissing(level, crop, pos)) return false;
            BlockPos beam = beamPos(pos);
            BlockState beamState = level.getBlockState(beam);
            return crop.isVine(beamState) && canBonemeal(level, beam, beamState);
        }
        return false;
    }

    public static boolean applyBonemeal(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        if (!needsBonemeal(level, crop, pos)) return false;
        if (crop.isLattice()) {
            return bonemeal(level, pos, level.getBlockState(pos));
        }
        // needsBonemeal tests the vine at y+1, but the bonemeal goes to the top of the vine
        // column, which can be higher when more vines are stacked.
        if (crop.isVineStack()) {
            BlockPos top = stemColumnTop(level, crop, pos);
            return top != null && bonemeal(level, top, level.getBlockState(top));
        }
        BlockPos hang = firstHangPos(level, crop, pos);
        if (hang == null) return false;
        BlockState hangState = level.getBlockState(hang);
        if (crop.isFruit(hangState)) return bonemeal(level, hang, hangState);
        BlockPos beam = beamPos(pos);
        return bonemeal(level, beam, level.getBlockState(beam));
    }

    /**
     * Ripeness per layout: lattice age of at least 3, a vine-stack top of at least age 4 that also
     * carries the configured plant properties, or any loaded trellis hang slot holding a fully
     * mature fruit.
     */
    public static boolean isReadyToHarvest(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        if (!ready(level, crop, pos)) return false;
        if (crop.isLattice()) {
            BlockState state = level.getBlockState(pos);
            return crop.matchesLattice(state) && CropAge.ageOf(state) >= LATTICE_HARVEST_AGE;
        }
        if (crop.isVineStack()) {
            BlockPos top = stemColumnTop(level, crop, pos);
            if (top == null) {
                return false;
            }
            BlockState tip = level.getBlockState(top);
            return crop.isVine(tip) && CropAge.ageOf(tip) >= VINE_STACK_HARVEST_AGE
                    && plantPropertiesMatch(crop, tip);
        }
        if (isCorner(pos)) return false;
        for (BlockPos hang : hangPositions(pos)) {
            if (level.isLoaded(hang) && crop.isMatureFull(level.getBlockState(hang))) return true;
        }
        return false;
    }

    /**
     * Lattice and vine-stack crops are picked by an empty-hand right-click on the cell or the
     * column top. Trellis cells handle each max-age fruit in hang order: they try a right-click
     * with shears and fall back to the fixed hand-picked drops when that fails. The slot is then
     * reset to a young fruit if it is now open or still holds fruit, and any fallback drops are
     * stored.
     */
    public static void harvest(ServerLevel level, ResolvedCrop crop, List<BlockPos> chests, BlockPos pos) {
        if (!isReadyToHarvest(level, crop, pos)) return;
        if (crop.isLattice()) {
            CropHarvest.rightClickHarvestEmptyHand(level, chests, pos);
            return;
        }
        if (crop.isVineStack()) {
            BlockPos top = stemColumnTop(level, crop, pos);
            if (top != null) CropHarvest.rightClickHarvestEmptyHand(level, chests, top);
            return;
        }
        for (BlockPos hang : hangPositions(pos)) {
            if (!level.isLoaded(hang)) continue;
            BlockState state = level.getBlockState(hang);
            if (!crop.isFruit(state) || !CropAge.isMaxAge(state)) continue;
            List<ItemStack> harvestDrops = new ArrayList<>();
            if (!CropHarvest.rightClickHarvest(level, chests, hang, new ItemStack(Items.SHEARS))) {
                harvestDrops.addAll(handPickedDrops(level, crop));
            }
            BlockState reset = resetFruit(crop, state);
            BlockState nowAt = level.getBlockState(hang);
            if (reset != null && (nowAt.isAir() || nowAt.canBeReplaced() || crop.isFruit(nowAt))) {
                level.setBlock(hang, reset, Block.UPDATE_ALL);
            }
            if (!harvestDrops.isEmpty()) WorkContainerService.depositDropsOrDrop(level, chests, harvestDrops, hang);
        }
    }

    /**
     * Hand picking yields three of the crop's fruit item. When that fruit is the item registered
     * under GREEN_GRAPE, a 30% roll adds 1 or 2 more, because nextInt(2) returns 0 or 1.
     */
    private static List<ItemStack> handPickedDrops(ServerLevel level, ResolvedCrop crop) {
        Item fruit = crop.fruitItem();
        if (fruit == Items.AIR) return List.of();
        List<ItemStack> out = new ArrayList<>();
        out.add(new ItemStack(fruit, 3));
        Item green = BuiltInRegistries.ITEM.get(GREEN_GRAPE);
        if (green != null && green != Items.AIR && fruit == green && level.getRandom().nextFloat() < 0.30F) {
            out.add(new ItemStack(green, 1 + level.getRandom().nextInt(2)));
        }
        return out;
    }

    /**
     * Prefers the mature state reset to minimum age, which keeps its other properties. If that is
     * not recognised as fruit, it uses the fruit block's default state. It returns null when the
     * crop has no fruit block, and harvest then leaves the slot alone.
     */
    private static BlockState resetFruit(ResolvedCrop crop, BlockState matureState) {
        BlockState reset = crop.isFruit(matureState) ? CropAge.resetToMinAge(matureState) : null;
        if (reset == null || !crop.isFruit(reset)) {
            Block fruit = crop.fruitBlock();
            reset = fruit == null || fruit == Blocks.AIR ? null : fruit.defaultBlockState();
        }
        return reset;
    }

    /**
     * Shared gate for every needs* check: non-null arguments, a loaded position, and a resolved
     * crop flagged for trellis work.
     */
    private static boolean ready(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        return level != null && crop != null && pos != null
                && level.isLoaded(pos) && !crop.isMissing() && crop.isTrellisWork();
    }

    private static boolean matchesSoil(ResolvedCrop crop, BlockState state) {
        return crop.matchesSoil(state);
    }

    private static boolean isWaterTroughCell(BlockPos pos) { return SoilCropWork.isWaterTroughCell(pos); }

    /**
     * Every fourth row along z, counted from the plot's minimum z, is a water trough. With minZ
     * 10, z 13 gives floorMod(3, 4) = 3, so it is a trough. floorMod also makes z 9 a trough,
     * because floorMod(-1, 4) = 3.
     */
    public static boolean isWaterTroughCell(FarmlandPlot plot, BlockPos pos) {
        return plot != null && pos != null
                && Math.floorMod(pos.getZ() - plot.min().getZ(), 4) == 3;
    }

    /**
     * Odd z offsets from the plot's minimum are aisles. With minZ 10, z 11 is an aisle and z 12 is
     * a planting row.
     */
    public static boolean isLatticeAisle(FarmlandPlot plot, BlockPos pos) {
        return plot != null && pos != null
                && Math.floorMod(pos.getZ() - plot.min().getZ(), 2) == 1;
    }

    /**
     * Lattice blocks face NORTH when the current plot is at least as wide as it is deep, or when
     * there is no current box, and EAST otherwise. For example, width 9 and depth 5 give NORTH.
     * States without HORIZONTAL_FACING are returned unchanged.
     */
    private static BlockState orientLattice(BlockState state) {
        if (state == null || !state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) return state;
        FarmlandBoxData ctx = BoxContext.currentBox().orElse(null);
        FarmlandPlot plot = ctx != null ? ctx.plot() : null;
        boolean northSouth = plot == null || plot.width() >= plot.depth();
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                northSouth ? Direction.NORTH : Direction.EAST);
    }

    /**
     * Same odd-row rule as the public overload, but it reads the plot from the current box and
     * reports false when there is none.
     */
    private static boolean isLatticeAisle(BlockPos pos) {
        if (pos == null) return false;
        FarmlandBoxData ctx = BoxContext.currentBox().orElse(null);
        FarmlandPlot plot = ctx != null ? ctx.plot() : null;
        return plot != null && Math.floorMod(pos.getZ() - plot.min().getZ(), 2) == 1;
    }

    private static boolean isLooseSoil(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.PODZOL) || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.FARMLAND) || state.is(Blocks.DIRT_PATH);
    }


    /** 诊断：统计栅格田各格的状态与箱内物品，返回一行文字。 */
    public static String diagnoseLattice(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot,
                                         BlockPos boxPos, List<BlockPos> chests) {
        // Every non-box cell adds to total and then to exactly one bucket. Trough rows are checked
        // before aisles, then lattice age, clutter, and finally missing lattice versus floor that
        // does not match the soil. Cells are read without a loaded check.
        int total = 0;
        int troughs = 0;
        int aisles = 0;
        int planted = 0;
        int missingCell = 0;
        int clutterCell = 0;
        int unseeded = 0;
        int growing = 0;
        int ripe = 0;
        int soilSkip = 0;
        String soilSkipBlock = "";
        StringBuilder missingHint = new StringBuilder();
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos pos = plot.cellAt(i);
            if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ()) continue;
            total++;
            if (!isWaterTroughCell(plot, pos)) {
                if (isLatticeAisle(plot, pos)) {
                    aisles++;
                    continue;
                }
                BlockState state = level.getBlockState(pos);
                if (crop.matchesLattice(state)) {
                    planted++;
                    int age = CropAge.ageOf(state);
                    if (age == 0) unseeded++;
                    else if (age >= LATTICE_HARVEST_AGE) ripe++;
                    else growing++;
                    continue;
                }
                if (!state.isAir() && !state.canBeReplaced()) {
                    clutterCell++;
                    continue;
                }
                if (matchesSoil(crop, level.getBlockState(pos.below()))) {
                    missingCell++;
                    // Coordinates stop being appended once the hint has reached 150 characters,
                    // which keeps the one-line report bounded. Only the first non-matching floor
                    // is named.
                    if (missingHint.length() < 150) {
                        missingHint.append('(').append(pos.getX()).append(',').append(pos.getZ()).append(')');
                    }
                } else {
                    soilSkip++;
                    if (soilSkipBlock.isEmpty()) {
                        BlockPos below = pos.below();
                        soilSkipBlock = below.toShortString() + "="
                                + BuiltInRegistries.BLOCK.getKey(level.getBlockState(below).getBlock());
                    }
                }
            } else {
                troughs++;
            }
        }
        boolean hasPlantItem = false;
        for (Item planting : crop.plantTagItems()) {
            if (planting != Items.AIR && WorkContainerService.hasItem(level, chests, planting)) {
                hasPlantItem = true;
                break;
            }
        }
        boolean hasSeed = WorkContainerService.hasItem(level, chests, crop.seed());
        return "作物=" + crop.id() + " 布局=" + (crop.isLattice() ? "lattice" : (crop.isVineStack() ? "vine_stack" : "trellis"))
                + " | 田格=" + total + " 水槽=" + troughs + " 过道=" + aisles
                + " | 已放架=" + planted + "(未播" + unseeded + "/生长" + growing + "/可收" + ripe + ")"
                + " 缺架=" + missingCell + missingHint
                + " 杂物=" + clutterCell + " 土跳过=" + soilSkip
                + (soilSkipBlock.isEmpty() ? "" : "@" + soilSkipBlock)
                + " | 箱内格架=" + hasPlantItem + " 箱内种子=" + hasSeed;
    }

    // ===== 格架（lattice）：每格一个格架方块，水槽格与过道格跳过 =====
    private static Item latticeStatusItem(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot,
                                          BlockPos boxPos, List<BlockPos> chests) {
        // Lattice status runs in stages: while any cell needs a lattice or clearing, the lattice
        // item wins outright. Only then are the placed lattices read for unseeded, growing and
        // ripe ages.
        boolean anyAisle = anyLatticeToDo(level, crop, plot, boxPos);
        boolean hasEmpty = false;
        boolean hasGrowing = false;
        boolean hasRipe = false;
        if (!anyAisle) {
            for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
                BlockPos pos = plot.cellAt(i);
                if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ()) continue;
                if (!level.isLoaded(pos) || isWaterTroughCell(pos) || isLatticeAisle(pos)) continue;
                BlockState state = level.getBlockState(pos);
                if (!crop.matchesLattice(state)) continue;
                int age = CropAge.ageOf(state);
                if (age == 0) hasEmpty = true;
                else if (age >= LATTICE_HARVEST_AGE) hasRipe = true;
                else hasGrowing = true;
            }
        }
        if (anyAisle) return availableLatticeItem(level, chests, crop);     // 有缺格/杂物 → 格架
        if (hasEmpty) {                                   // 格架齐全、有未播种格 → 种子
            Item seed = crop.seed();
            return seed != Items.AIR ? seed : availableLatticeItem(level, chests, crop);
        }
        if (hasRipe) return crop.fruitItem();             // 有成熟格：果实
        if (hasGrowing) {                                 // 只剩生长中：果实，无果实则种子
            Item fi = crop.fruitItem(); return fi != Items.AIR ? fi : crop.seed();
        }
        return crop.fruitItem();
    }

    /**
     * Returns the cell only when it is loaded, its floor matches the soil, and it holds air or a
     * replaceable block rather than a lattice. Any solid non-lattice block yields null here,
     * because latticeClutter handles it.
     */
    private static BlockPos missingLattice(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        if (!level.isLoaded(pos)) return null;
        if (!matchesSoil(crop, level.getBlockState(pos.below()))) return null;
        BlockState state = level.getBlockState(pos);
        if (crop.matchesLattice(state)) return null;
        if (!state.isAir() && !state.canBeReplaced()) return null;
        return pos;
    }

    /**
     * Clutter is any solid non-lattice block at y, or this crop's vine or own plant at y+1. The
     * lower position is checked first, and an unloaded position stops the scan with null.
     */
    private static BlockPos latticeClutter(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        for (int offset = 0; offset <= 1; offset++) {
            BlockPos check = pos.above(offset);
            if (!level.isLoaded(check)) return null;
            BlockState state = level.getBlockState(check);
            if (state.isAir() || state.canBeReplaced()) continue;
            if (offset == 0) {
                if (!crop.matchesLattice(state)) return check;
            } else if (crop.isVine(state) || crop.isOwnPlant(state)) {
                return check;
            }
        }
        return null;
    }

    private static boolean latticeUnseeded(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return crop.matchesLattice(state) && CropAge.ageOf(state) == 0;
    }

    // 整片田中是否有格缺格架或有杂物
    private static boolean anyLatticeToDo(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot,
                                          BlockPos boxPos) {
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos pos = plot.cellAt(i);
            if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ()) continue;
            if (!level.isLoaded(pos) || isWaterTroughCell(pos) || isLatticeAisle(pos)) continue;
            if (missingLattice(level, crop, pos) != null || latticeClutter(level, crop, pos) != null) {
                return true;
            }
        }
        return false;
    }

    // 整片田中是否有已放格架但未播种的格
    private static boolean anyLatticeUnseeded(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot,
                                              BlockPos boxPos) {
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos pos = plot.cellAt(i);
            if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ()) continue;
            if (!level.isLoaded(pos) || isWaterTroughCell(pos) || isLatticeAisle(pos)) continue;
            if (latticeUnseeded(level, crop, pos)) return true;
        }
        return false;
    }

    // 当前田的格架是否都已放置（不检查播种状态）；无当前田时视为已放齐。
    private static boolean allLatticesPlaced(ServerLevel level, ResolvedCrop crop, BlockPos boxPos) {
        FarmlandPlot plot = currentPlot();
        if (plot == null) return true;
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos pos = plot.cellAt(i);
            if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ()) continue;
            if (!level.isLoaded(pos) || isWaterTroughCell(pos) || isLatticeAisle(pos)) continue;
            if (missingLattice(level, crop, pos) != null) return false;
        }
        return true;
    }

    private static boolean needsLatticePlant(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        if (latticeClutter(level, crop, pos) != null) return true;   // 杂物优先清理，不看土
        if (!matchesSoil(crop, level.getBlockState(pos.below()))) return false;
        if (missingLattice(level, crop, pos) != null) return true;
        return latticeUnseeded(level, crop, pos);
    }

    private static boolean applyLatticePlant(ServerLevel level, ResolvedCrop crop, List<BlockPos> chests,
                                             BlockPos pos) {
        BlockPos clutter = latticeClutter(level, crop, pos);
        if (clutter != null) {
            breakStructure(level, chests, clutter);
            return true;
        }
        if (!matchesSoil(crop, level.getBlockState(pos.below()))) return false;
        BlockPos missing = missingLattice(level, crop, pos);
        if (missing != null) {
            Item trellis = firstAvailableLatticeItem(level, chests, crop);
            if (trellis == Items.AIR || !(trellis instanceof BlockItem blockItem)) {
                return false;
            }
            if (!WorkContainerService.consumeItem(level, chests, trellis)) return false;
            level.setBlock(missing, withWaterlog(orientLattice(blockItem.getBlock().defaultBlockState()),
                    level.getBlockState(missing)), Block.UPDATE_ALL);
            refreshShape(level, missing);
            return true;
        }
        // The cell's own position is passed as boxPos, so its column is left out of the scan. It
        // already holds a lattice here, because missingLattice returned null.
        if (!allLatticesPlaced(level, crop, pos)) {
            // 等整片田的格架放齐后再播种
            return false;
        }
        if (latticeUnseeded(level, crop, pos)) {
            Item seed = crop.seed();
            if (seed == Items.AIR || !WorkContainerService.hasItem(level, chests, seed)) {
                return false;
            }
            // The seed is consumed only after the simulated use succeeded. If the chests hold none
            // or the use fails, the lattice stays unseeded.
            if (CropHarvest.useItemOnAsPlayer(level, pos, new ItemStack(seed))) {
                WorkContainerService.consumeItem(level, chests, seed);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the first of the crop's plant-tag items that the chests hold, in the order
     * plantTagItems() gives, or AIR.
     */
    private static Item firstAvailableLatticeItem(ServerLevel level, List<BlockPos> chests, ResolvedCrop crop) {
        if (level == null || chests == null || crop == null) {
            return Items.AIR;
        }
        for (Item trellis : crop.plantTagItems()) {
            if (trellis != null
                    && trellis != Items.AIR
                    && WorkContainerService.hasItem(level, chests, trellis)) {
                return trellis;
            }
        }
        return Items.AIR;
    }

    /**
     * For display only: falls back to the crop's support item when the chests hold no lattice
     * item, so the box can still show what to supply.
     */
    private static Item availableLatticeItem(ServerLevel level, List<BlockPos> chests, ResolvedCrop crop) {
        Item trellis = firstAvailableLatticeItem(level, chests, crop);
        return trellis != Items.AIR ? trellis : supportItem(crop);
    }

    // ===== 藤柱（vine_stack）：每格两层藤方块，整片田放齐后在顶端播种 =====
    private static Item vineStackStatusItem(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot,
                                            BlockPos boxPos, List<BlockPos> chests) {
        // Same staged logic as the lattice status, but it reads the top block of each cell's vine
        // column. A cell without any vine block is skipped, not counted as empty.
        boolean anyStemToDo = anyStemStackToDo(level, crop, plot, boxPos);
        boolean hasEmpty = false;
        boolean hasGrowing = false;
        boolean hasRipe = false;
        if (!anyStemToDo) {
            for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
                BlockPos pos = plot.cellAt(i);
                if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ()) continue;
                if (!level.isLoaded(pos) || isWaterTroughCell(pos)) continue;
                BlockPos tip = stemColumnTop(level, crop, pos);
                if (tip == null) continue;                 // 该格还没有藤方块
                BlockState state = level.getBlockState(tip);
                if (!crop.isVine(state)) continue;
                int age = CropAge.ageOf(state);
                if (age == 0) hasEmpty = true;
                else if (age >= VINE_STACK_HARVEST_AGE) hasRipe = true;
                else hasGrowing = true;
            }
        }
        if (anyStemToDo) return supportItem(crop);        // 有缺藤/杂物 → 支架
        if (hasEmpty) {                                   // 藤柱齐全、有未播种 → 种子
            Item seed = crop.seed();
            return seed != Items.AIR ? seed : supportItem(crop);
        }
        if (hasRipe) return crop.fruitItem();             // 有成熟：果实
        if (hasGrowing) {                                 // 只剩生长中：果实，无果实则种子
            Item fi = crop.fruitItem(); return fi != Items.AIR ? fi : crop.seed();
        }
        return crop.fruitItem();
    }

    /** 自底向上两格中第一个可放藤方块的空位；遇到杂物返回 null。 */
    private static BlockPos missingStem(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        // For example, a vine at y with air at y+1 returns y+1. Vines at both levels return null,
        // and so does a solid non-vine block at either level.
        for (int offset = 0; offset <= 1; offset++) {
            BlockPos check = pos.above(offset);
            if (!level.isLoaded(check)) return null;
            BlockState state = level.getBlockState(check);
            if (crop.isVine(state)) continue;
            if (!state.isAir() && !state.canBeReplaced()) return null;   // 杂物归清理分支
            return check;
        }
        return null;
    }

    /** 自下而上找杂物：下两格非藤即杂物；上两格中果实或旧式棚架（非藤）为杂物。 */
    private static BlockPos vineStackClutter(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        // Offsets 0 to 3 are checked from the bottom. At y and y+1 any solid non-vine block is
        // clutter. At y+2 and y+3 only fruit or a legacy trellis block that is not a vine counts,
        // so other blocks above the stack are left in place.
        for (int offset = 0; offset <= TRELLIS_HEIGHT; offset++) {
            BlockPos check = pos.above(offset);
            if (!level.isLoaded(check)) return null;
            BlockState state = level.getBlockState(check);
            if (state.isAir() || state.canBeReplaced()) continue;
            if (offset <= 1) {
                if (!crop.isVine(state)) return check;
            } else if (!crop.isVine(state) && (crop.isFruit(state) || isLegacyTrellis(state))) {
                return check;
            }
        }
        return null;
    }

    /**
     * True while any loaded, non-trough cell outside the box column lacks a vine level or holds
     * clutter. It drives the support-item status and the seedless-work check.
     */
    private static boolean anyStemStackToDo(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot,
                                            BlockPos boxPos) {
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos pos = plot.cellAt(i);
            if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ()) continue;
            if (!level.isLoaded(pos) || isWaterTroughCell(pos)) continue;
            if (missingStem(level, crop, pos) != null || vineStackClutter(level, crop, pos) != null) {
                return true;
            }
        }
        return false;
    }

    /** 是否有藤柱齐全、但第二层藤方块未播种的格。 */
    private static boolean anyTopStemUnseeded(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot,
                                              BlockPos boxPos) {
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos pos = plot.cellAt(i);
            if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ()) continue;
            if (!level.isLoaded(pos) || isWaterTroughCell(pos)) continue;
            if (missingStem(level, crop, pos) != null) continue;
            BlockState tip = level.getBlockState(pos.above(1));
            if (crop.isVine(tip) && CropAge.ageOf(tip) == 0) return true;
        }
        return false;
    }

    /**
     * Without a current box it treats the plot as complete. The cell callers pass their own
     * position as boxPos, so that column is left out of the scan.
     */
    private static boolean allStemStacksComplete(ServerLevel level, ResolvedCrop crop, BlockPos boxPos) {
        FarmlandPlot plot = currentPlot();
        if (plot == null) return true;
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos pos = plot.cellAt(i);
            if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ()) continue;
            if (!level.isLoaded(pos) || isWaterTroughCell(pos)) continue;
            if (missingStem(level, crop, pos) != null) return false;
        }
        return true;
    }

    /** 当前田是否有不需要种子的种植工作：放藤柱/格架/支架，或改正藤的品种属性。 */
    public static boolean needsSeedlessPlantWork(ServerLevel level, ResolvedCrop crop) {
        FarmlandBoxData ctx = BoxContext.currentBox().orElse(null);
        if (level == null || crop == null || ctx == null || ctx.plot() == null) return false;
        FarmlandPlot plot = ctx.plot();
        BlockPos boxPos = ctx.boxPos();
        if (crop.isVineStack()) {
            if (!allStemStacksComplete(level, crop, boxPos)) return true;
            // Once all stems are placed, a column top whose state lacks the configured plant
            // properties still counts as seedless work, because applyVineStackPlant converts it in
            // place without a seed.
            for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
                BlockPos pos = plot.cellAt(i);
                if (pos.getX() == boxPos.getX() && pos.getZ() == boxPos.getZ()) continue;
                if (!level.isLoaded(pos) || isWaterTroughCell(pos)) continue;
                BlockPos tip = stemColumnTop(level, crop, pos);
                if (tip != null && !plantPropertiesMatch(crop, level.getBlockState(tip))) return true;
            }
            return false;
        }
        if (crop.isLattice()) return !allLatticesPlaced(level, crop, boxPos);
        return hasFrameWork(level, crop, plot, boxPos);
    }

    /** 自底向上连续藤方块中最高的位置；格上没有藤则返回 null。 */
    private static BlockPos stemColumnTop(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        BlockPos tip = null;
        // For example, vines at y and y+1 with air at y+2 return y+1. The first non-vine or
        // unloaded position stops the scan, and at most offsets 0 to 5 are read.
        for (int offset = 0; offset <= TRELLIS_HEIGHT + 2; offset++) {
            BlockPos check = pos.above(offset);
            if (!level.isLoaded(check) || !crop.isVine(level.getBlockState(check))) break;
            tip = check.immutable();
        }
        return tip;
    }

    /** 方块状态是否已符合作物配置的种植属性（如品种）；配置未声明属性时一切视为匹配。 */
    private static boolean plantPropertiesMatch(ResolvedCrop crop, BlockState state) {
        if (crop == null || state == null || crop.plantProperties().isEmpty()) return true;
        // The comparison is by identity: an unchanged result is the same state instance, so a
        // different instance means a property still has to be set.
        return crop.applyPlantPropertiesTo(state) == state;
    }

    private static boolean needsVineStackPlant(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        if (vineStackClutter(level, crop, pos) != null) return true;
        if (!matchesSoil(crop, level.getBlockState(pos.below()))) return false;
        if (missingStem(level, crop, pos) != null) return true;
        BlockPos tip = stemColumnTop(level, crop, pos);
        if (tip == null) return false;
        BlockState state = level.getBlockState(tip);
        boolean needsWork = CropAge.ageOf(state) == 0 || !plantPropertiesMatch(crop, state);
        // An unseeded or mismatched top waits until every stack in the current plot is complete,
        // which matches the order applyVineStackPlant enforces.
        return needsWork && allStemStacksComplete(level, crop, pos);
    }

    /** 清杂物、补藤柱，藤柱齐全后改正品种属性或在顶端播种。 */
    private static boolean applyVineStackPlant(ServerLevel level, ResolvedCrop crop, List<BlockPos> chests,
                                               BlockPos pos) {
        BlockPos clutter = vineStackClutter(level, crop, pos);
        if (clutter != null) {
            breakStructure(level, chests, clutter);
            return true;
        }
        if (!matchesSoil(crop, level.getBlockState(pos.below()))) return false;
        BlockPos missing = missingStem(level, crop, pos);
        if (missing != null) {
            Item support = supportItem(crop);
            if (support == Items.AIR || !(support instanceof BlockItem blockItem)) return false;
            if (!WorkContainerService.consumeItem(level, chests, support)) return false;
            level.setBlock(missing, withWaterlog(blockItem.getBlock().defaultBlockState(),
                    level.getBlockState(missing)), Block.UPDATE_ALL);
            refreshShape(level, missing);
            return true;
        }
        if (!allStemStacksComplete(level, crop, pos)) return false;   // 等整片田的藤柱就位
        BlockPos tip = stemColumnTop(level, crop, pos);
        if (tip == null) return false;
        BlockState state = level.getBlockState(tip);
        // A property mismatch is fixed in place, without a seed, before any seeding is tried.
        if (crop.isVine(state) && !plantPropertiesMatch(crop, state)) {   // 品种不符就地改正
            BlockState converted = crop.applyPlantPropertiesTo(state);
            if (converted != state) {
                level.setBlock(tip, converted, Block.UPDATE_ALL);
                return true;
            }
        }
        // Only a top vine at age 0 is seeded, while the chests hold a seed, and the seed is
        // consumed after the simulated use succeeds.
        if (!crop.isVine(state) || CropAge.ageOf(state) != 0) return false;
        Item seed = crop.seed();
        if (seed == Items.AIR || !WorkContainerService.hasItem(level, chests, seed)) return false;
        if (CropHarvest.useItemOnAsPlayer(level, tip, new ItemStack(seed))) {
            WorkContainerService.consumeItem(level, chests, seed);
            return true;
        }
        return false;
    }

    /** 按邻居重新计算角柱（waxed）与边梁的形状，返回形状有变化的方块数。 */
    public static int settleFrame(ServerLevel level, ResolvedCrop crop, FarmlandPlot plot) {
        if (level == null || crop == null || plot == null
                || !crop.isTrellis() || crop.isMissing()) return 0;
        int refreshed = 0;
        // Corners are judged against the plot argument here. Every waxed support in a corner's
        // three post levels and every support in a beam slot has its shape recomputed, and only
        // the blocks that actually changed are counted.
        for (int i = 0; i < Math.max(1, plot.cellCount()); i++) {
            BlockPos cell = plot.cellAt(i);
            if (!level.isLoaded(cell)) continue;
            if (isCorner(plot, cell)) {
                for (int y = 0; y < TRELLIS_HEIGHT; y++) {
                    BlockPos support = cell.above(y);
                    if (!level.isLoaded(support)) continue;
                    if (isWaxedPost(crop, level.getBlockState(support))
                            && refreshShape(level, support)) refreshed++;
                }
            } else {
                BlockPos beam = beamPos(cell);
                if (level.isLoaded(beam) && crop.isSupport(level.getBlockState(beam))
                        && refreshShape(level, beam)) refreshed++;
            }
        }
        return refreshed;
    }

    /**
     * Returns the lowest crop block that blocks planting. At y either a vine or a fruit counts.
     * Above y, fruit is skipped but a vine at y+1 to y+3 counts. An unloaded position ends the
     * scan with null.
     */
    private static BlockPos lowestClutter(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        for (int offset = 0; offset <= TRELLIS_HEIGHT; offset++) {
            BlockPos check = pos.above(offset);
            if (!level.isLoaded(check)) return null;
            BlockState state = level.getBlockState(check);
            if (offset > 0 && crop.isFruit(state)) continue;
            if (crop.isVine(state) || crop.isFruit(state)) return check;
        }
        return null;
    }

    /**
     * Drops are computed from the block before it is removed, then stored in the chests or dropped
     * at the position.
     */
    private static void breakStructure(ServerLevel level, List<BlockPos> chests, BlockPos pos) {
        List<ItemStack> drops = Block.getDrops(level.getBlockState(pos), level, pos,
                level.getBlockEntity(pos));
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        WorkContainerService.depositDropsOrDrop(level, chests, drops, pos);
    }

    /**
     * Walks post levels y to y+2 and stops at the first block that is not a waxed support. It
     * returns that block's position when the block is open, an unwaxed support, a vine or fruit,
     * which placeSupport then overwrites. Any other block returns null, so a blocked corner is
     * never built.
     */
    private static BlockPos missingPost(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        for (int y = 0; y < TRELLIS_HEIGHT; y++) {
            BlockPos check = pos.above(y);
            if (!level.isLoaded(check)) return null;
            BlockState state = level.getBlockState(check);
            if (!isWaxedPost(crop, state)) {
                return state.isAir() || state.canBeReplaced() || crop.isSupport(state)
                        || crop.isVine(state) || crop.isFruit(state) ? check : null;
            }
        }
        return null;
    }

    private static boolean isWaxedPost(ResolvedCrop crop, BlockState state) {
        return crop.isSupport(state) && booleanValue(state, WAXED);
    }

    /**
     * Uses the current box's plot. With no box, nothing counts as a corner.
     */
    private static boolean isCorner(BlockPos pos) {
        FarmlandBoxData ctx = BoxContext.currentBox().orElse(null);
        return isCorner(ctx == null ? null : ctx.plot(), pos);
    }

    /**
     * A corner is where both x and z lie on the plot's outer edges. With min (0, 0) and max (4, 4)
     * in x and z, (0, 4) is a corner and (0, 2) is not.
     */
    private static boolean isCorner(FarmlandPlot plot, BlockPos pos) {
        if (plot == null || pos == null) return false;
        boolean xEdge = pos.getX() == plot.min().getX() || pos.getX() == plot.max().getX();
        boolean zEdge = pos.getZ() == plot.min().getZ() || pos.getZ() == plot.max().getZ();
        return xEdge && zEdge;
    }

    private static FarmlandPlot currentPlot() {
        FarmlandBoxData ctx = BoxContext.currentBox().orElse(null);
        return ctx == null ? null : ctx.plot();
    }

    // ===== 工位锚点 =====
    // standAnchor：找不到可站位返回 null。
    // teleportAnchor：找不到可站位时退回目标方块底部中心。

    private static final int[][] STAND_OFFSETS = {
            {0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
    };
    /**
     * Squared reach: an anchor's bottom centre must lie within 2.4 blocks of the target's centre,
     * since 2.4 × 2.4 = 5.76.
     */
    private static final double ACTION_REACH_SQR = 5.76;

    /** 找一个可站立、且底部中心到目标中心的距离在交互范围内的锚点。 */
    public static Vec3 standAnchor(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return null;
        for (int dy : new int[]{0, 1, 2, 3, -1, -2, -3}) {
            for (int[] o : STAND_OFFSETS) {
                if (dy == 0 && o[0] == 0 && o[1] == 0) continue;
                BlockPos stand = pos.offset(o[0], dy, o[1]);
                Vec3 anchor = Vec3.atBottomCenterOf(stand);
                if (isStandable(level, stand)
                        && anchor.distanceToSqr(Vec3.atCenterOf(pos))
                        <= ACTION_REACH_SQR) {
                    return anchor;
                }
            }
        }
        return null;
    }

    /**
     * Standable means loaded, with solid ground that is not farmland, and free body and head
     * spaces. So workers never stand on tilled soil.
     */
    private static boolean isStandable(ServerLevel level, BlockPos stand) {
        if (!level.isLoaded(stand)) return false;
        BlockPos ground = stand.below();
        BlockState groundState = level.getBlockState(ground);
        if (groundState.is(Blocks.FARMLAND)) return false;
        if (groundState.getCollisionShape(level, ground).isEmpty()) return false;
        return isBodyPassable(level, stand, level.getBlockState(stand))
                && isBodyPassable(level, stand.above(), level.getBlockState(stand.above()));
    }

    private static boolean isBodyPassable(ServerLevel level, BlockPos pos, BlockState state) {
        return state.isAir() || state.canBeReplaced() || state.getCollisionShape(level, pos).isEmpty();
    }

    /** 先在上方 1~3 层、再在同层找交互范围内的可站锚点；都失败时返回目标方块底部中心。 */
    public static Vec3 teleportAnchor(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return null;
        // Unlike standAnchor, the same-level pass also includes the {0, 0} offset, so the target
        // position itself may be chosen. Once level and pos are non-null, the method never returns
        // null.
        for (int dy = 1; dy <= 3; dy++) {
            for (int[] o : STAND_OFFSETS) {
                BlockPos stand = pos.offset(o[0], dy, o[1]);
                Vec3 anchor = Vec3.atBottomCenterOf(stand);
                if (isStandable(level, stand)
                        && anchor.distanceToSqr(Vec3.atCenterOf(pos))
                        <= ACTION_REACH_SQR) {
                    return anchor;
                }
            }
        }
        for (int[] o : STAND_OFFSETS) {
            BlockPos stand = pos.offset(o[0], 0, o[1]);
            Vec3 anchor = Vec3.atBottomCenterOf(stand);
            if (isStandable(level, stand)
                    && anchor.distanceToSqr(Vec3.atCenterOf(pos))
                    <= ACTION_REACH_SQR) {
                return anchor;
            }
        }
        return Vec3.atBottomCenterOf(pos);
    }

    private static BlockPos hangPos(BlockPos pos) {
        return pos.above(1);
    }

    /** 挂点顺序：y+2 → y+1 → y+3。 */
    private static List<BlockPos> hangPositions(BlockPos pos) {
        List<BlockPos> hangs = new ArrayList<>(3);
        for (int offset : new int[]{2, 1, 3}) {
            // With TRELLIS_HEIGHT 3 all three offsets are kept, so the order is y+2, y+1, y+3.
            if (offset <= TRELLIS_HEIGHT) {
                hangs.add(pos.above(offset));
            }
        }
        return hangs;
    }

    /** 按挂点顺序返回第一个果实或空位；遇到未加载的位置返回 null。 */
    private static BlockPos firstHangPos(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        for (BlockPos hang : hangPositions(pos)) {
            if (!level.isLoaded(hang)) return null;
            BlockState state = level.getBlockState(hang);
            if (crop.isFruit(state) || state.isAir() || state.canBeReplaced()) {
                return hang;
            }
        }
        return null;
    }

    /**
     * Walks hang slots in the order y+2, y+1, y+3 and skips those already holding this crop's
     * blocks. The top slot, y+3, is plantable only as an unwaxed support, so vines go onto the
     * beam but never onto a post. Lower slots must be open. For example, a vine at y+2 with air at
     * y+1 returns y+1, and a foreign block in any visited slot returns null.
     */
    private static BlockPos firstEmptyVine(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        int top = TRELLIS_HEIGHT;
        for (int offset : new int[]{2, 1, 3}) {
            if (offset > top) continue;
            BlockPos hang = pos.above(offset);
            if (!level.isLoaded(hang)) return null;
            BlockState state = level.getBlockState(hang);
            if (crop.isVine(state) || crop.isFruit(state) || crop.isOwnPlant(state)) {
                continue;                            // 已有本作物的方块 → 看下一个挂点
            }
            if (offset == top) {                     // 顶层挂点：只有未上蜡的支架可播
                if (crop.isSupport(state) && plantableSupport(state)) return hang;
                return null;
            }
            if (state.isAir() || state.canBeReplaced()) return hang;
            return null;                             // 杂物挡住 → 不播
        }
        return null;
    }

    private static boolean beamMissing(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        return missingBeam(level, crop, pos) != null;
    }

    /**
     * The beam counts as present when y+3 holds a support or a vine. The slot counts as missing
     * only when it is loaded and open. Any other block returns null, and no beam is placed.
     */
    private static BlockPos missingBeam(ServerLevel level, ResolvedCrop crop, BlockPos pos) {
        BlockPos beam = beamPos(pos);
        if (!level.isLoaded(beam)) return null;
        BlockState state = level.getBlockState(beam);
        if (crop.isSupport(state) || crop.isVine(state)) return null;
        return state.isAir() || state.canBeReplaced() ? beam : null;
    }

    private static BlockPos beamPos(BlockPos pos) {
        return pos.above(TRELLIS_HEIGHT);
    }

    /**
     * The support item is consumed before anything changes, so an empty chest leaves the slot
     * untouched. Replaceable non-air blocks such as grass are cleared first. Posts get the waxed
     * flag, which is how missingPost and firstEmptyVine tell posts apart from beams.
     */
    private static boolean placeSupport(ServerLevel level, ResolvedCrop crop, List<BlockPos> chests,
                                        BlockPos base, BlockPos slot, boolean post) {
        if (slot == null) return false;
        Item supportItem = supportItem(crop);
        if (supportItem == Items.AIR || !WorkContainerService.consumeItem(level, chests, supportItem)) {
            return false;
        }
        BlockState old = level.getBlockState(slot);
        if (!old.isAir() && old.canBeReplaced()) {
            level.setBlock(slot, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        BlockState placed = placedSupport(level, crop, base, slot);
        if (post) placed = withFlag(placed, WAXED, true);   // 角柱：标记 waxed
        level.setBlock(slot, placed, Block.UPDATE_ALL);
        // 放置后立即按邻居刷新形状
        refreshShape(level, slot);
        return true;
    }

    /** 按六个方向的邻居重新计算形状，有变化则写回并返回 true。 */
    private static boolean refreshShape(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockState updated = state;
        // Each of the six directions feeds the already-updated state into the next, so connections
        // from all neighbours add up before one write.
        for (Direction dir : Direction.values()) {
            updated = updated.updateShape(dir, level.getBlockState(pos.relative(dir)),
                    level, pos, pos.relative(dir));
        }
        if (updated != state) {
            level.setBlock(pos, updated, Block.UPDATE_ALL);
            return true;
        }
        return false;
    }

    /**
     * Sets the "type" property to "east_west" in the beam slot and to "single" elsewhere. For
     * example, base y 64 and slot 67 give east_west, and slot 65 gives single. Blocks without that
     * property, or without that value, keep their default.
     */
    private static BlockState placedSupport(ServerLevel level, ResolvedCrop crop, BlockPos base, BlockPos slot) {
        String type = slot.getY() == base.getY() + TRELLIS_HEIGHT ? "east_west" : SINGLE;
        BlockState state = crop.supportBlock().defaultBlockState();
        for (Property<?> property : state.getProperties()) {
            if (TYPE.equals(property.getName())) {
                state = withValue(state, property, type);
            }
        }
        return state;
    }

    /**
     * Copies WATERLOGGED from the block being replaced only when both states have it. Otherwise
     * the new state is returned as it is.
     */
    private static BlockState withWaterlog(BlockState state, BlockState source) {
        if (source.hasProperty(BlockStateProperties.WATERLOGGED)
                && state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            return state.setValue(BlockStateProperties.WATERLOGGED,
                    source.getValue(BlockStateProperties.WATERLOGGED));
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static BlockState withFlag(BlockState state, String name, boolean value) {
        for (Property<?> property : state.getProperties()) {
            if (name.equals(property.getName()) && property instanceof BooleanProperty booleanProperty) {
                return state.setValue(booleanProperty, value);
            }
        }
        return state;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static BlockState withValue(BlockState state, Property property, String value) {
        for (Comparable next : (Collection<Comparable>) property.getPossibleValues()) {
            if (value.equals(property.getName(next))) {
                return (BlockState) state.setValue(property, next);
            }
        }
        return state;
    }

    /**
     * A support without a waxed property reads as false here, so it counts as plantable.
     */
    private static boolean plantableSupport(BlockState state) {
        return !booleanValue(state, WAXED);
    }

    private static boolean canBonemeal(ServerLevel level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof BonemealableBlock block
                && block.isValidBonemealTarget(level, pos, state);
    }

    /**
     * Rechecks validity just before growing, so a state that changed since needsBonemeal returns
     * false. Growth uses the level's own random source.
     */
    private static boolean bonemeal(ServerLevel level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof BonemealableBlock block)
                || !block.isValidBonemealTarget(level, pos, state)) {
            return false;
        }
        block.performBonemeal(level, level.getRandom(), pos, state);
        return true;
    }

    /**
     * Returns the support block's item form, or AIR when the crop has no support block.
     */
    private static Item supportItem(ResolvedCrop crop) {
        Block block = crop.supportBlock();
        if (block == null || block == Blocks.AIR) {
            return Items.AIR;
        }
        Item item = block.asItem();
        return item == null ? Items.AIR : item;
    }

    private static boolean isLegacyTrellis(BlockState state) {
        if (legacyTrellis == null) {
            Block resolved = BuiltInRegistries.BLOCK.get(LEGACY_TRELLIS_ID);
            legacyTrellis = resolved == null ? Blocks.AIR : resolved;
        }
        return legacyTrellis != Blocks.AIR && state.is(legacyTrellis);
    }

    /**
     * Looks up a boolean property by name. A missing property reads as false.
     */
    private static boolean booleanValue(BlockState state, String name) {
        for (Property<?> property : state.getProperties()) {
            if (name.equals(property.getName()) && property instanceof BooleanProperty booleanProperty) {
                return Boolean.TRUE.equals(state.getValue(booleanProperty));
            }
        }
        return false;
    }
}
