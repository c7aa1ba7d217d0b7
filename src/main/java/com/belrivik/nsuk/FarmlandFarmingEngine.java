/*
 * Routes each farmland stage decision and action to the CropWork of the crop on top of
 * CropContext. It returns null whenever the host's built-in logic should handle the cell. Each
 * needs method goes through decide and each apply method through apply; both call evaluate, which
 * asks the crop and then applies the shared trough and canPlantAt filters. stage() builds the
 * contexts and fills missing data and chests from CropWorkContextHolder, so callers should push
 * the crop, and the work context where they have one, before calling in. Exceptions from the
 * crop's needs and apply calls are logged and become a hand-back or a skipped cell.
 */
package com.belrivik.nsuk;

import com.belrivik.BelriVik;
import com.belrivik.api.CropSpec;
import com.belrivik.api.CropWork;
import com.belrivik.api.CropWorkContext;
import com.belrivik.api.StageOutcome;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxService;
import common.cn.nsimu.simukraft.farmland.FarmlandPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 农田的五个阶段（浇水、翻土、种植、施骨粉、收获）的判定与执行，交给当前作物的 {@link CropWork}。
 *
 * <p>只在当前有作物语境时接管；未接管时返回 null，由 SIMU 自己的内置逻辑处理。</p>
 */
public final class FarmlandFarmingEngine {

    /**
     * 水槽行在 Z 方向上的周期
     */
    private static final int WATER_STRIDE = 4;
    /**
     * 每个周期内水槽行的偏移
     */
    private static final int WATER_TROUGH_INDEX = 3;

    /**
     * 接管了判定却没实现对应 apply 方法的作物与阶段——每组只警告一次
     */
    private static final Set<String> APPLY_MISSING_WARNED = ConcurrentHashMap.newKeySet();

    private enum Stage {
        WATER, TILL, PLANT, BONEMEAL, HARVEST
    }

    /**
     * 阶段判定结果：takenOver 为 false 表示不接管，交回 SIMU 内置逻辑
     */
    private record Decision(boolean takenOver, boolean needed) {
        /**
         * One shared value serves every hand-back; its needed flag is never read, because
         * takenOver is false.
         */
        static final Decision NOT_TAKEN = new Decision(false, false);
    }

    private FarmlandFarmingEngine() {
    }

    /**
     * 以给定农田箱造作物工作上下文；出错时退回最小上下文
     */
    public static CropWorkContext context(ServerLevel level, FarmlandBoxData data) {
        // Any failure, including null data, falls back to a minimal context with no box, chests or
        // data.
        try {
            BlockPos box = data.boxPos();
            // The host's adjacent-chest list is copied into a new list before it goes into the
            // context.
            List<BlockPos> chests = FarmlandBoxService.resolveAdjacentChests(level, box);
            // 不指定具体土地格
            return new CropWorkContext(level, box, null,
                    chests != null ? new ArrayList<>(chests) : List.<BlockPos>of(), data, null);
        } catch (Throwable t) {
            return CropWorkContext.minimal(level, null);
        }
    }

    /**
     * 以给定土地格造作物工作上下文；缺少的数据与箱子列表从当前线程的工作上下文补齐
     */
    public static CropWorkContext stage(ServerLevel level, FarmlandBoxData data,
                                        List<BlockPos> chests, BlockPos soil) {
        // Values passed in take priority; the holder's current context only fills gaps. This lets
        // seedAvailable call stage() with whatever data it found.
        CropWorkContext cur = CropWorkContextHolder.current();
        FarmlandBoxData resolvedData = data != null ? data
                : (cur != null && cur.data() instanceof FarmlandBoxData fbd ? fbd : null);
        // 箱子列表依次取：传入的、当前上下文的、农田箱相邻的
        List<BlockPos> resolvedChests;
        if (chests != null && !chests.isEmpty()) {
            resolvedChests = new ArrayList<>(chests);
        } else if (cur != null && !cur.chests().isEmpty()) {
            // The holder's list is reused directly, without a copy.
            resolvedChests = cur.chests();
        } else if (level != null && resolvedData != null) {
            List<BlockPos> adjacent = FarmlandBoxService.resolveAdjacentChests(level, resolvedData.boxPos());
            resolvedChests = adjacent == null ? List.of() : new ArrayList<>(adjacent);
        } else {
            resolvedChests = List.of();
        }
        // The box position comes from the resolved data first, then from the holder's context, and
        // can end up null.
        BlockPos boxPos = resolvedData != null ? resolvedData.boxPos()
                : (cur != null ? cur.boxPos() : null);
        BlockState soilState = null;
        // 只在已加载时读取土地格下方一格的方块状态
        if (level != null && soil != null && level.isLoaded(soil)) {
            // soilState is the block below the given cell; with soil at y 64 it is read at y 63.
            // Only the cell itself is checked for being loaded.
            soilState = level.getBlockState(soil.below());
        }
        return new CropWorkContext(level, boxPos, soil, resolvedChests, resolvedData, soilState);
    }

    /**
     * 这一格是否落在农田的水槽行上
     */
    public static boolean isWaterTrough(FarmlandBoxData data, BlockPos soil) {
        if (data == null || soil == null) {
            return false;
        }
        FarmlandPlot plot = data.plot();
        if (plot == null || plot.min() == null) {
            return false;
        }
        // floorMod keeps the result in 0..3 even for cells below plot.min. With min Z 10, Z 13 and
        // Z 17 give 3 and are troughs, Z 12 gives 2, and Z 9 gives floorMod(-1, 4) = 3.
        return Math.floorMod(soil.getZ() - plot.min().getZ(), WATER_STRIDE) == WATER_TROUGH_INDEX;
    }

    /**
     * null hands the cell back to SIMU's built-in check. TRUE or FALSE is the crop's answer after
     * the trough and canPlantAt filters in evaluate.
     */
    public static Boolean needsWater(ServerLevel level, FarmlandBoxData data, List<BlockPos> chests, BlockPos soil) {
        return decide(Stage.WATER, level, data, chests, soil);
    }

    /**
     * Each apply call runs evaluate again, so the crop's needs check is repeated on the same cell
     * just before acting.
     */
    public static StageOutcome applyWater(ServerLevel level, FarmlandBoxData data, List<BlockPos> chests, BlockPos soil) {
        return apply(Stage.WATER, level, data, chests, soil);
    }

    public static Boolean needsTill(ServerLevel level, FarmlandBoxData data, BlockPos soil) {
        // The till, plant and harvest checks pass an empty chest list, so stage() takes chests
        // from the holder or from the box's neighbours.
        return decide(Stage.TILL, level, data, List.of(), soil);
    }

    public static StageOutcome applyTill(ServerLevel level, FarmlandBoxData data, BlockPos soil) {
        return apply(Stage.TILL, level, data, List.of(), soil);
    }

    public static Boolean needsPlant(ServerLevel level, FarmlandBoxData data, BlockPos soil) {
        return decide(Stage.PLANT, level, data, List.of(), soil);
    }

    public static StageOutcome applyPlant(ServerLevel level, FarmlandBoxData data, List<BlockPos> chests, BlockPos soil) {
        return apply(Stage.PLANT, level, data, chests, soil);
    }

    public static Boolean needsBonemeal(ServerLevel level, FarmlandBoxData data, List<BlockPos> chests, BlockPos soil) {
        return decide(Stage.BONEMEAL, level, data, chests, soil);
    }

    public static StageOutcome applyBonemeal(ServerLevel level, FarmlandBoxData data, List<BlockPos> chests, BlockPos soil) {
        return apply(Stage.BONEMEAL, level, data, chests, soil);
    }

    public static Boolean needsHarvest(ServerLevel level, FarmlandBoxData data, BlockPos soil) {
        return decide(Stage.HARVEST, level, data, List.of(), soil);
    }

    public static StageOutcome applyHarvest(ServerLevel level, FarmlandBoxData data, List<BlockPos> chests, BlockPos soil) {
        return apply(Stage.HARVEST, level, data, chests, soil);
    }

    /**
     * 当前作物的种子是否可用。
     * 没有作物语境、没有 level 或判定抛异常时返回 null，交回宿主。
     */
    public static Boolean seedAvailable(ServerLevel level, List<BlockPos> chests) {
        // No data or soil cell is required here; the context gets a null soil, so its soilState
        // stays null.
        CropSpec spec = CropContext.current();
        if (spec == null || level == null) {
            return null;
        }
        CropWorkContext cur = CropWorkContextHolder.current();
        FarmlandBoxData data = cur != null && cur.data() instanceof FarmlandBoxData fbd ? fbd : null;
        try {
            // A null answer from the crop is returned unchanged, which also hands the check back
            // to the host.
            return spec.workOrDefault().seedAvailable(stage(level, data, chests, null), spec);
        } catch (Throwable t) {
            BelriVik.LOGGER.warn(
                    "[belrivik] 作物 {} 的种子判定抛异常，交回宿主", spec.id(), t);
            return null;
        }
    }

    /**
     * 当前作物给出的状态文案，序列化为 Component JSON。
     * 没有作物语境、文案为 null 或抛异常时返回 null，交回宿主。
     */
    public static String statusLabel(ServerLevel level, String statusKey) {
        CropSpec spec = CropContext.current();
        if (spec == null || level == null) {
            return null;
        }
        CropWorkContext cur = CropWorkContextHolder.current();
        // Without a holder context, a minimal context with only the level is used.
        if (cur == null) {
            cur = CropWorkContext.minimal(level, null);
        }
        try {
            Component label = spec.workOrDefault().statusLabel(cur, statusKey, spec);
            // The host receives serialized JSON instead of a Component, encoded with the level's
            // registry access; a null label hands back.
            return label != null
                    ? Component.Serializer.toJson(label, level.registryAccess())
                    : null;
        } catch (Throwable t) {
            BelriVik.LOGGER.warn(
                    "[belrivik] 作物 {} 的状态文案抛异常，交回宿主", spec.id(), t);
            return null;
        }
    }

    /**
     * 当前作物是否使用成组的农田扫描；没有作物语境或抛异常时返回 null。
     */
    public static Boolean usesGroupedFarmScan() {
        CropSpec spec = CropContext.current();
        if (spec == null) {
            return null;
        }
        CropWorkContext cur = CropWorkContextHolder.current();
        try {
            // This path has no level, so without a holder context the crop sees a minimal context
            // whose level is null.
            return spec.workOrDefault().usesGroupedFarmScan(cur != null ? cur : CropWorkContext.minimal(null, null), spec);
        } catch (Throwable t) {
            BelriVik.LOGGER.warn(
                    "[belrivik] 作物 {} 的扫描模式判定抛异常，交回宿主", spec.id(), t);
            return null;
        }
    }

    /**
     * 判定通道：接管时返回作物的判定结果，未接管返回 null
     */
    private static Boolean decide(Stage stage, ServerLevel level, FarmlandBoxData data,
                                  List<BlockPos> chests, BlockPos soil) {
        Decision decision = evaluate(stage, level, data, chests, soil);
        // When the crop answers FALSE, the result is Decision(true, false) and decide returns
        // FALSE. When it answers null, the result is NOT_TAKEN and decide returns null.
        return decision.takenOver ? decision.needed : null;
    }

    /**
     * 执行通道：接管且需要时执行作物的对应阶段；接管但不需要时跳过；未接管返回 null
     */
    private static StageOutcome apply(Stage stage, ServerLevel level, FarmlandBoxData data,
                                      List<BlockPos> chests, BlockPos soil) {
        Decision decision = evaluate(stage, level, data, chests, soil);
        if (!decision.takenOver) {
            return null;
        }
        if (!decision.needed) {
            // SKIPPED means the cell was handled and left alone, whereas null lets the host act on
            // it.
            return StageOutcome.SKIPPED;
        }
        CropSpec spec = CropContext.current();
        if (spec == null) {
            // If no crop is current at this point, null is returned and the host handles the cell.
            return null;
        }
        CropWork work = spec.workOrDefault();
        // The context is built again instead of being reused from evaluate, so the apply method
        // sees the soil state as it is now.
        CropWorkContext ctx = stage(level, data, chests, soil);
        StageOutcome out;
        try {
            out = switch (stage) {
                case WATER -> work.applyWater(ctx, spec);
                case TILL -> work.applyTill(ctx, spec);
                case PLANT -> work.applyPlant(ctx, spec);
                case BONEMEAL -> work.applyBonemeal(ctx, spec);
                case HARVEST -> work.applyHarvest(ctx, spec);
            };
        } catch (Throwable t) {
            BelriVik.LOGGER.warn(
                    "[belrivik] 作物 {} 的 {} 阶段执行抛异常，本 tick 跳过", spec.id(), stage, t);
            return StageOutcome.SKIPPED;
        }
        // 接管了判定却没实现对应 apply 方法：每组只警告一次，本格跳过
        if (out == null) {
            // The key joins crop id and stage, for example "mycrop@PLANT". The set is static and
            // never cleared, so add succeeds only once per pair for the whole run.
            if (APPLY_MISSING_WARNED.add(spec.id() + "@" + stage)) {
                BelriVik.LOGGER.warn(
                        "[belrivik] 作物 {} 接管了 {} 阶段的判定，却没有实现对应的 apply 方法；这一格会反复被选中，请补上实现",
                        spec.id(), stage);
            }
            return StageOutcome.SKIPPED;
        }
        return out;
    }

    private static Decision evaluate(Stage stage, ServerLevel level, FarmlandBoxData data,
                                     List<BlockPos> chests, BlockPos soil) {
        CropSpec spec = CropContext.current();
        // All four inputs are required; if any is null, the cell goes to the host before the crop
        // is asked.
        if (spec == null || level == null || data == null || soil == null) {
            return Decision.NOT_TAKEN;
        }
        CropWork work = spec.workOrDefault();
        CropWorkContext ctx;
        Boolean boxNeeds;
        try {
            ctx = stage(level, data, chests, soil);
            boxNeeds = switch (stage) {
                case WATER -> work.needsWater(ctx, spec);
                case TILL -> work.needsTill(ctx, spec);
                case PLANT -> work.needsPlant(ctx, spec);
                case BONEMEAL -> work.needsBonemeal(ctx, spec);
                case HARVEST -> work.needsHarvest(ctx, spec);
            };
        } catch (Throwable t) {
            // 判定抛异常：本 tick 交回宿主内置逻辑
            BelriVik.LOGGER.warn(
                    "[belrivik] 作物 {} 的 {} 阶段判定抛异常，本 tick 交回宿主", spec.id(), stage, t);
            return Decision.NOT_TAKEN;
        }
        // 作物不表态：交回宿主内置逻辑
        if (boxNeeds == null) {
            return Decision.NOT_TAKEN;
        }
        // 接管，但这一格不需要
        if (!boxNeeds) {
            // The filters below run only after the crop said yes, so they can turn a TRUE into no
            // but never override a FALSE.
            return new Decision(true, false);
        }
        // 除浇水外，水槽行上的格子只有作物允许时才处理
        if (stage != Stage.WATER && isWaterTrough(data, soil)
                && !work.allowWaterTroughCells(ctx, spec)) {
            return new Decision(true, false);
        }
        // 翻土与种植还要问作物这块土地能不能种
        if (stage == Stage.TILL || stage == Stage.PLANT) {
            // ctx.soil() is the same cell that was passed in, because stage() keeps it unchanged.
            if (!work.canPlantAt(ctx, ctx.soil(), spec)) {
                return new Decision(true, false);
            }
        }
        return new Decision(true, true);
    }

}
