package com.belrivik.crop;

import com.belrivik.BelriVik;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandPlot;
import common.cn.nsimu.simukraft.material.WorkContainerService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;

/**
 * 雨棚（屋顶状）作物的操作层：在农田盒地块四角立支撑柱，在每格上方 {@link #ROOF_HEIGHT} 处铺屋顶，
 * 再把角上的支撑块换成作物，并逐格收割。
 * 每次只做第一件缺失的事（先屋顶、再支撑柱、最后种子），做完由主循环重新计算。
 */
public final class CanopyCropWork {

    /** 屋顶相对地块格子的高度。 */
    public static final int ROOF_HEIGHT = 3;

    /** 按方块类缓存的 harvest 反射方法。 */
    private static final Map<Class<?>, Method> HARVEST_METHODS = new ConcurrentHashMap<>();
    /** 找不到 harvest 方法的方块类。 */
    private static final Set<Class<?>> UNHARVESTABLE = ConcurrentHashMap.newKeySet();

    private CanopyCropWork() {
    }

    /** 屋顶作物不需要翻地。 */
    public static boolean needsTill(ServerLevel level, ResolvedCrop crop, BlockPos cornerBase) {
        // Tilling never applies to this crop type; applyTill likewise always reports no work done.
        return false;
    }

    public static boolean applyTill(ServerLevel level, ResolvedCrop crop, List<BlockPos> containers,
            BlockPos cornerBase) {
        return false;
    }

    /** 屋顶或支撑柱还有缺口。 */
    public static boolean needsSupport(ServerLevel level, ResolvedCrop crop) {
        Structure s = structure(crop);
        // Both scans stop at the first unloaded position or foreign block, so a blocked structure
        // reports no gap.
        return s != null && (missingRoof(level, crop, s) != null || missingPost(level, crop, s) != null);
    }

    /** 还缺屋顶、支撑柱或种子时需要种植步骤。 */
    public static boolean needsPlant(ServerLevel level, ResolvedCrop crop, BlockPos cornerBase) {
        Structure s = structure(crop);
        if (s == null) {
            return false;
        }
        return missingRoof(level, crop, s) != null || missingPost(level, crop, s) != null
                || missingSeed(level, crop, s) != null;
    }

    /** 每次只放一块：先屋顶，再支撑柱，最后种子。 */
    public static boolean applyPlant(ServerLevel level, ResolvedCrop crop, List<BlockPos> containers,
            BlockPos cornerBase) {
        Structure s = structure(crop);
        if (s == null) {
            return false;
        }
        BlockPos roof = missingRoof(level, crop, s);
        if (roof != null) {
            // Roof blocks are placed with distance 0 and bottom false.
            return placeSupport(level, crop, containers, roof, 0, false);
        }
        BlockPos post = missingPost(level, crop, s);
        if (post != null) {
            // The lower post block (baseY + 1) gets distance 0 and bottom true, the upper one
            // distance 1 and bottom false. For example, with baseY 64 a post at y 65 gets distance
            // 0 and bottom true, and one at y 66 gets distance 1.
            boolean base = post.getY() == s.baseY() + 1;
            return placeSupport(level, crop, containers, post, base ? 0 : 1, base);
        }
        // 支撑物都齐了：把角上的支撑块换成作物。
        BlockPos seed = missingSeed(level, crop, s);
        // The seed is consumed only once the roof and every post are complete, and it replaces the
        // lower post block. UPDATE_ALL notifies neighbours and sends the change to clients.
        if (seed != null && WorkContainerService.consumeItem(level, containers, crop.seed())) {
            level.setBlock(seed, crop.plantBlock().defaultBlockState(), Block.UPDATE_ALL);
            return true;
        }
        return false;
    }

    /** 催熟：找到尚未成熟的作物格。 */
    public static boolean needsBonemeal(ServerLevel level, ResolvedCrop crop, BlockPos cornerBase) {
        // This stays true while any crop block in the post positions is below full ripeness.
        return findRipening(level, crop) != null;
    }

    public static boolean applyBonemeal(ServerLevel level, ResolvedCrop crop, BlockPos cornerBase) {
        BlockPos target = findRipening(level, crop);
        if (target == null) {
            return false;
        }
        BlockState state = level.getBlockState(target);
        // If the block is not bonemealable or rejects the target, false is returned and the same
        // position will be found again on the next call.
        if (state.getBlock() instanceof BonemealableBlock growable
                && growable.isValidBonemealTarget(level, target, state)) {
            growable.performBonemeal(level, level.getRandom(), target, state);
            return true;
        }
        return false;
    }

    public static boolean isReadyToHarvest(ServerLevel level, ResolvedCrop crop, BlockPos cornerBase) {
        return findRipe(level, crop) != null;
    }

    /** 收割：整片结构逐格处理。 */
    public static void harvest(ServerLevel level, ResolvedCrop crop, List<BlockPos> containers,
            BlockPos cornerBase) {
        Structure s = structure(crop);
        if (s == null) {
            return;
        }
        // Every post position is visited; harvestAt skips positions that are not ripe crop blocks,
        // so partially built structures are fine.
        for (BlockPos pos : s.all()) {
            harvestAt(level, crop, containers, pos);
        }
    }

    /** 只收割一格成熟作物，并把新出现的掉落物装进工作箱。 */
    public static void harvestAt(ServerLevel level, ResolvedCrop crop, List<BlockPos> containers, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(crop.plantBlock()) || !isRipe(state)) {
            return;
        }
        // 收割前记下范围内已有的掉落物，收割后只收集新出现的。
        AABB area = new AABB(pos).inflate(1.5D);
        // new AABB(pos) is one block, and inflating by 1.5 gives a 4×4×4 box around it that
        // catches drops landing on nearby blocks.
        Set<UUID> before = itemIds(level, area);
        invokeHarvest(state, level, pos);
        collectNewItems(level, containers, area, before);
    }

    /** 相位对应的展示物：种植相位缺屋顶或支撑柱时展示支撑物，否则展示种子；其他相位优先展示种子。 */
    public static Item statusItemForPhase(ServerLevel level, ResolvedCrop crop, FarmlandBoxData box, String phaseName) {
        if (crop == null) {
            return Items.AIR;
        }
        // Planting phases are recognised only by a name ending in ".plant".
        if (phaseName != null && phaseName.endsWith(".plant")) {
            Structure s = structure(crop);
            boolean roofWork = s != null && (missingRoof(level, crop, s) != null || missingPost(level, crop, s) != null);
            return roofWork ? supportItem(crop) : crop.seed();
        }
        // Outside planting, the seed is preferred, with the support item used when the seed is
        // AIR.
        return crop.seed() != Items.AIR ? crop.seed() : supportItem(crop);
    }

    // ---------- 结构计划 ----------

    private static Structure structure(ResolvedCrop crop) {
        // A plan exists only for canopy crops that are not marked missing.
        if (crop == null || !crop.isCanopy() || crop.isMissing()) {
            return null;
        }
        FarmlandBoxData box = BoxContext.currentBox().orElse(null);
        FarmlandPlot plot = box == null ? null : box.plot();
        if (plot == null || plot.cellCount() <= 0) {
            return null;
        }
        List<BlockPos> cells = new ArrayList<>();
        for (int i = 0, n = plot.cellCount(); i < n; i++) {
            cells.add(plot.cellAt(i).immutable());
        }
        return new Structure(cells, plot);
    }

    /** 当前农田盒的地块：所有格子与地块范围。 */
    private record Structure(List<BlockPos> cells, FarmlandPlot plot) {

        /** 地块最低层的四个角。 */
        List<BlockPos> corners() {
            List<BlockPos> out = new ArrayList<>();
            // Without plot bounds the list is empty, so all(), missingPost and missingSeed find
            // nothing.
            if (plot == null || plot.min() == null || plot.max() == null) {
                return out;
            }
            BlockPos min = plot.min();
            BlockPos max = plot.max();
            // For min (0,64,0) and max (4,66,4) the corners are (0,64,0), (4,64,0), (0,64,4) and
            // (4,64,4); when minX equals maxX or minZ equals maxZ, corners repeat.
            out.add(min.immutable());
            out.add(new BlockPos(max.getX(), min.getY(), min.getZ()));
            out.add(new BlockPos(min.getX(), min.getY(), max.getZ()));
            out.add(new BlockPos(max.getX(), min.getY(), max.getZ()));
            return out;
        }

        /** 每个角上方第 1、2 格。 */
        List<BlockPos> all() {
            List<BlockPos> out = new ArrayList<>();
            for (BlockPos c : corners()) {
                out.add(c.above(1));
                out.add(c.above(2));
            }
            return out;
        }

        int baseY() {
            // Falls back to 0 when the plot has no minimum.
            return plot == null || plot.min() == null ? 0 : plot.min().getY();
        }
    }

    /** 第一个缺屋顶的位置（每格上方 ROOF_HEIGHT 处）；遇到未加载或被其他方块占住的位置时返回 null。 */
    private static BlockPos missingRoof(ServerLevel level, ResolvedCrop crop, Structure s) {
        for (BlockPos cell : s.cells()) {
            BlockPos roof = cell.above(ROOF_HEIGHT);
            if (!level.isLoaded(roof)) {
                return null;
            }
            BlockState state = level.getBlockState(roof);
            // The crop's own support or plant blocks count as done, air or replaceable blocks are
            // returned as the next spot, and any other block ends the whole scan.
            if (state.is(crop.supportBlock()) || state.is(crop.plantBlock())) {
                continue;
            }
            if (state.isAir() || state.canBeReplaced()) {
                return roof;
            }
            // 不可替换且不是自家方块：不再继续。
            return null;
        }
        return null;
    }

    /** 第一个缺支撑柱的位置（每个角上方第 1、2 格）。 */
    private static BlockPos missingPost(ServerLevel level, ResolvedCrop crop, Structure s) {
        for (BlockPos corner : s.corners()) {
            // The lower block above a corner is checked before the upper one, so posts are built
            // bottom-up; a foreign block ends the scan.
            for (int distance = 1; distance <= 2; distance++) {
                BlockPos pos = corner.above(distance);
                if (!level.isLoaded(pos)) {
                    return null;
                }
                BlockState state = level.getBlockState(pos);
                if (state.is(crop.supportBlock()) || state.is(crop.plantBlock())) {
                    continue;
                }
                if (state.isAir() || state.canBeReplaced()) {
                    return pos;
                }
                return null;
            }
        }
        return null;
    }

    /** 角上方第一格仍是支撑块时，就是该种作物的位置。 */
    private static BlockPos missingSeed(ServerLevel level, ResolvedCrop crop, Structure s) {
        for (BlockPos corner : s.corners()) {
            BlockPos pos = corner.above(1);
            if (!level.isLoaded(pos)) {
                return null;
            }
            // Only the lower post block is checked, so each corner holds at most one planted crop
            // block.
            if (level.getBlockState(pos).is(crop.supportBlock())) {
                return pos;
            }
        }
        return null;
    }

    private static BlockPos findRipening(ServerLevel level, ResolvedCrop crop) {
        Structure s = structure(crop);
        if (s == null) {
            return null;
        }
        for (BlockPos pos : s.all()) {
            BlockState state = level.getBlockState(pos);
            // Finds an unripe crop block; findRipe below is the same scan for a ripe one.
            if (state.is(crop.plantBlock()) && !isRipe(state)) {
                return pos;
            }
        }
        return null;
    }

    private static BlockPos findRipe(ServerLevel level, ResolvedCrop crop) {
        Structure s = structure(crop);
        if (s == null) {
            return null;
        }
        for (BlockPos pos : s.all()) {
            BlockState state = level.getBlockState(pos);
            if (state.is(crop.plantBlock()) && isRipe(state)) {
                return pos;
            }
        }
        return null;
    }

    private static boolean placeSupport(ServerLevel level, ResolvedCrop crop, List<BlockPos> containers,
            BlockPos pos, int distance, boolean bottom) {
        Item item = supportItem(crop);
        // Without a usable support item, or when the containers cannot supply one, nothing is
        // consumed or placed.
        if (item == Items.AIR || !WorkContainerService.consumeItem(level, containers, item)) {
            return false;
        }
        BlockState state = crop.supportBlock().defaultBlockState();
        // Both helpers return the state unchanged when the named property is absent, so support
        // blocks without distance or bottom still place.
        state = withInt(state, "distance", distance);
        state = withFlag(state, "bottom", bottom);
        // 先清掉占位的可替换方块（如草）。
        BlockState current = level.getBlockState(pos);
        // A replaceable non-air block such as grass is first cleared with its own update, then the
        // support block is set.
        if (!current.isAir() && current.canBeReplaced()) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        level.setBlock(pos, state, Block.UPDATE_ALL);
        return true;
    }

    private static Item supportItem(ResolvedCrop crop) {
        Block block = crop.supportBlock();
        if (block == null || block == Blocks.AIR) {
            return Items.AIR;
        }
        Item item = block.asItem();
        return item instanceof BlockItem ? item : Items.AIR;
    }

    private static BlockState withInt(BlockState state, String propertyName, int value) {
        for (var prop : state.getProperties()) {
            if (propertyName.equals(prop.getName()) && prop instanceof IntegerProperty ip) {
                // The value is clamped to the range 0 to the property's maximum; for example, a
                // distance of 1 on a property allowing 0 to 7 stays 1.
                return state.setValue(ip, Math.max(0, Math.min(value, maxOf(ip))));
            }
        }
        return state;
    }

    private static int maxOf(IntegerProperty property) {
        int max = 0;
        for (int v : property.getPossibleValues()) {
            max = Math.max(max, v);
        }
        return max;
    }

    private static BlockState withFlag(BlockState state, String propertyName, boolean value) {
        for (var prop : state.getProperties()) {
            if (propertyName.equals(prop.getName()) && prop instanceof BooleanProperty bp) {
                return state.setValue(bp, value);
            }
        }
        return state;
    }

    /** 成熟判定：stage 属性到最大值；没有 stage 属性时按 CropAge 判断。 */
    public static boolean isRipe(BlockState state) {
        for (var prop : state.getProperties()) {
            if ("stage".equals(prop.getName()) && prop instanceof IntegerProperty ip) {
                // Ripe means the stage value has reached the property's largest allowed value.
                return state.getValue(ip) >= maxOf(ip);
            }
        }
        return CropAge.isMaxAge(state);
    }

    private static void invokeHarvest(BlockState state, ServerLevel level, BlockPos pos) {
        Block block = state.getBlock();
        Class<?> cls = block.getClass();
        // Classes without a public harvest(BlockState, Level, BlockPos), including inherited ones
        // found by getMethod, are recorded here, so the failing lookup runs at most once per
        // class.
        if (UNHARVESTABLE.contains(cls)) {
            return;
        }
        Method harvest = HARVEST_METHODS.get(cls);
        if (harvest == null) {
            try {
                harvest = cls.getMethod("harvest", BlockState.class, Level.class, BlockPos.class);
                harvest.setAccessible(true);
                HARVEST_METHODS.put(cls, harvest);
            } catch (Throwable ignored) {
                UNHARVESTABLE.add(cls);
                return;
            }
        }
        try {
            // Invocation failures are logged and swallowed; harvestAt still collects whatever
            // drops appeared.
            harvest.invoke(block, state, level, pos);
        } catch (Throwable e) {
            BelriVik.LOGGER.warn("[belrivik] 雨棚作物收割失败 @{}", pos, e);
        }
    }

    static Set<UUID> itemIds(ServerLevel level, AABB area) {
        Set<UUID> ids = new HashSet<>();
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, area)) {
            ids.add(entity.getUUID());
        }
        return ids;
    }

    /** 收割带出来的新掉落物装进工作箱，装不下的留在原地。 */
    static void collectNewItems(ServerLevel level, List<BlockPos> containers,
            AABB area, Set<UUID> before) {
        // The loop works on a copy of the entity list because entities are discarded or changed
        // inside it.
        for (ItemEntity entity : List.copyOf(level.getEntitiesOfClass(ItemEntity.class, area))) {
            // Items that were already in the box before harvesting, or that are no longer alive,
            // are left alone.
            if (!entity.isAlive() || before.contains(entity.getUUID())) {
                continue;
            }
            // Whatever did not fit is written back to the entity, so only the excess stays in the
            // world.
            ItemStack remaining = WorkContainerService.insertIntoAny(level, containers, entity.getItem());
            if (remaining.isEmpty()) {
                entity.discard();
            } else {
                entity.setItem(remaining);
            }
        }
    }
}
