package com.belrivik.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 作物作业实现接口。所有钩子都有默认实现；返回 null 的钩子表示交给内置规则处理。
 */
public interface CropWork {

    /** 全部使用默认实现的作业。 */
    CropWork PLAIN = new CropWork() {};

    /**
     * tick 开始时回调，默认空操作。
     *
     * @param ctx 作物作业上下文
     * @param spec 作物种地档案
     */
    default void onTickStart(CropWorkContext ctx, CropSpec spec) {}

    /**
     * tick 结束时回调，默认空操作。
     *
     * @param ctx 作物作业上下文
     * @param spec 作物种地档案
     */
    default void onTickEnd(CropWorkContext ctx, CropSpec spec) {}

    // ===== 作物作业钩子 =====

    /** @return 种植后的目标状态, 默认 null */
    default BlockState plantState(CropSpec spec) { return null; }

    /**
     * 种植：默认在 cropPos 放下 {@link CropRules#plantState} 状态。
     *
     * @return level 或 cropPos 缺失为 false, 否则为 setBlock 的结果
     */
    default boolean plant(CropWorkContext ctx, CropSpec spec) {
        // Without level or cropPos nothing is placed and the result is false.
        if (ctx.level() != null && ctx.cropPos() != null) {
            // UPDATE_ALL notifies neighbours and sends the change to clients. setBlock gives false
            // when the block was not changed.
            return ctx.level().setBlock(ctx.cropPos(), CropRules.plantState(spec), Block.UPDATE_ALL);
        }
        return false;
    }

    /**
     * 成熟判定，默认={@link CropRules#isMatureFull}。
     *
     * @return true=成熟可收
     */
    default boolean isMature(CropWorkContext ctx, BlockState cell, CropSpec spec) {
        return CropRules.isMatureFull(spec, cell);
    }

    /** 收获：取方块掉落物并把作物格清为空气 */
    default List<ItemStack> harvest(CropWorkContext ctx, BlockState cell, CropSpec spec) {
        // A new mutable list on every call; it stays empty when level or cropPos is missing.
        List<ItemStack> drops = new ArrayList<>();
        if (ctx.level() != null && ctx.cropPos() != null) {
            // Drops must be read before the cell is cleared; after clearing, the state and any
            // block entity are gone.
            drops.addAll(Block.getDrops(cell, ctx.level(), ctx.cropPos(), ctx.level().getBlockEntity(ctx.cropPos())));
            // The cell is cleared even when getDrops returned nothing.
            ctx.level().setBlock(ctx.cropPos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        return drops;
    }

    /** 是否本作物植株(默认={@link CropRules#isOwnPlant}) */
    default boolean isOwnPlant(BlockState cell, CropSpec spec) { return CropRules.isOwnPlant(spec, cell); }

    /**
     * 该土壤上能否种植。默认 true。
     */
    default boolean canPlantAt(CropWorkContext ctx, BlockState soil, CropSpec spec) { return true; }

    /** 无上下文的成熟判定：用最小上下文调 {@link #isMature(CropWorkContext, BlockState, CropSpec)} */
    default boolean isMature(BlockState cell, CropSpec spec) {
        // The minimal context has null level and cropPos, so overrides of the three-argument
        // isMature must handle both.
        return isMature(CropWorkContext.minimal(null, cell), cell, spec);
    }

    // ===== 作业规则(默认 null=走内置判定) =====

    /** 是否需要浇水。null=内置规则 */
    default Boolean needsWater(CropWorkContext ctx, CropSpec spec) { return null; }

    /** 执行浇水。null=内置规则 */
    default StageOutcome applyWater(CropWorkContext ctx, CropSpec spec) { return null; }

    /** 是否需要耕地。null=内置规则 */
    default Boolean needsTill(CropWorkContext ctx, CropSpec spec) { return null; }

    /** 执行耕地。null=内置规则 */
    default StageOutcome applyTill(CropWorkContext ctx, CropSpec spec) { return null; }

    /** 是否需要种植。null=内置规则 */
    default Boolean needsPlant(CropWorkContext ctx, CropSpec spec) { return null; }

    /** 执行种植。null=内置规则 */
    default StageOutcome applyPlant(CropWorkContext ctx, CropSpec spec) { return null; }

    /** 是否需要骨粉催熟。null=内置规则 */
    default Boolean needsBonemeal(CropWorkContext ctx, CropSpec spec) { return null; }

    /** 执行骨粉催熟。null=内置规则 */
    default StageOutcome applyBonemeal(CropWorkContext ctx, CropSpec spec) { return null; }

    /** 是否需要收获。null=内置规则 */
    default Boolean needsHarvest(CropWorkContext ctx, CropSpec spec) { return null; }

    /** 执行收获。null=内置规则 */
    default StageOutcome applyHarvest(CropWorkContext ctx, CropSpec spec) { return null; }

    /** 种子是否可用。null=内置判定 */
    default Boolean seedAvailable(CropWorkContext ctx, CropSpec spec) { return null; }

    // ===== 状态显示 =====

    /** 状态文案。null=内置文案 */
    default Component statusLabel(CropWorkContext ctx, String key, CropSpec spec) { return null; }

    /** 以维度、作物格坐标和土壤方块构造上下文(无盒子/无容器/无数据) */
    static CropWorkContext at(ServerLevel level, BlockPos cropPos, BlockState soil) {
        // No box, data or containers: boxPos and data are null and chests is empty.
        return new CropWorkContext(level, null, cropPos, List.of(), null, soil);
    }

    /** 是否使用分组农田扫描。null=内置判定 */
    default Boolean usesGroupedFarmScan(CropWorkContext ctx, CropSpec spec) { return null; }

    /** 是否允许处理水槽格。默认 false */
    default boolean allowWaterTroughCells(CropWorkContext ctx, CropSpec spec) { return false; }

    /** 是否使用棚架作业。null=内置判定 */
    default Boolean usesTrellisWork(CropSpec spec) { return null; }

    /** 是否在界面中隐藏此作物。默认 false */
    default boolean hiddenFromUi(CropSpec spec) { return false; }
}
