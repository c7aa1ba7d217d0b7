/*
 * Registers a crop for each registered CropBlock that CropRegistry does not know yet. discover
 * walks BuiltInRegistries.BLOCK, drops blocks that shouldSkip rejects, finds a seed item with
 * resolveSeed, builds an id with buildId, and registers a CropSpec that uses the seed for both
 * item arguments and FarmlandCropWork.INSTANCE as its work. The reflective seed accessor is looked
 * up once per discover call and shared by every block in that pass. A failure while building or
 * registering one spec is logged at debug level and skips only that block.
 */
package com.belrivik.crop;

import com.belrivik.BelriVik;
import com.belrivik.api.CropRegistry;
import com.belrivik.api.CropSpec;
import com.belrivik.api.FarmlandCropWork;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.StemBlock;

/**
 * 自动发现层：扫描所有已注册方块，把"继承 CropBlock 且尚未登记种子映射"的组合
 * 自动调用 {@link CropRegistry#register} 注册，让第三方模组的作物无需改动就能复用框架。
 *
 * <p>跳过策略：
 * <ul>
 *   <li>已登记种子（{@code CropRegistry.bySeed(seed) != null}）：避免与已有注册冲突；</li>
 *   <li>生成的 cropId 已登记：同上；</li>
 *   <li>{@code StemBlock}/{@code AttachedStemBlock}、树叶与树苗；</li>
 *   <li>无对应 Item 的方块（{@code block.asItem() == Items.AIR}）：无法作为种子找到；</li>
 *   <li>类名或注册路径匹配黑名单（saguaro/sapling 等）：避免把树苗/灌木等识别成作物。</li>
 * </ul>
 */
public final class CropDiscovery {
    /** cropId 最大字符数。 */
    private static final int MAX_ID_LENGTH = 32;

    private CropDiscovery() {
    }

    /**
     * 扫描所有方块并按规则自动注册未登记的 {@link net.minecraft.world.level.block.CropBlock}。
     *
     * @return 实际新增注册的 cropId 数量。
     */
    public static int discover() {
        int added = 0;
        // Looked up before the loop so each block reuses the same Method, or null.
        Method seedAccessor = seedAccessor();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!(block instanceof CropBlock)) continue;
            if (block == Blocks.AIR || shouldSkip(block)) continue;

            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
            if (blockId == null) continue;
            Item seed = resolveSeed(block, seedAccessor);
            // resolveSeed already maps AIR to null; both results are rejected.
            if (seed == null || seed == Items.AIR) continue;

            // A seed that is already mapped is left alone, so when several blocks share a seed
            // item, only the first one in registry order can claim it.
            if (CropRegistry.bySeed(seed) != null) continue;

            String cropId = buildId(blockId);
            // buildId may fall back to the bare path, which can clash with another namespace's
            // crop; the isRegistered check skips that clash.
            if (cropId == null || CropRegistry.isRegistered(cropId)) continue;

            try {
                // The seed supplies both item arguments and the description id; the block
                // namespace is the source, and the source key is "source.belrivik." plus that
                // namespace.
                CropSpec spec = new CropSpec(
                        cropId,
                        seed,
                        seed,
                        block,
                        seed.getDescriptionId(),
                        blockId.getNamespace(),
                        "source.belrivik." + blockId.getNamespace(),
                        FarmlandCropWork.INSTANCE
                );
                CropRegistry.register(spec);
                // Counted only after register returns without throwing.
                added++;
            } catch (RuntimeException exception) {
                // 单个非法方块不应阻断全局发现，记录到 debug
                BelriVik.LOGGER.debug("[belrivik] 自动发现跳过 {}: {}", blockId, exception.getMessage());
            }
        }
        if (added > 0) {
            BelriVik.LOGGER.info("[belrivik] auto-discovery added {} CropBlock crop(s)", added);
        }
        return added;
    }

    private static String buildId(ResourceLocation blockId) {
        // For "mymod:golden_wheat" the id is "mymod_golden_wheat" (18 chars). A 40-char combined
        // id whose path has 20 chars falls back to that path. A path over 32 chars gives null, and
        // the block is skipped.
        String raw = blockId.getNamespace() + "_" + blockId.getPath();
        if (raw.length() <= MAX_ID_LENGTH) return raw;
        // 名称过长：去掉 namespace，只用路径
        String shortFallback = blockId.getPath();
        if (shortFallback.length() <= MAX_ID_LENGTH) return shortFallback;
        return null;
    }

    /**
     * 取对应方块种子：优先尝试 {@code getBaseSeedId()}，
     * 拿不到时退化到 {@code block.asItem()}。
     */
    private static Item resolveSeed(Block block, Method seedAccessor) {
        try {
            if (seedAccessor != null) {
                // The call takes no arguments; its result is used only if it is an ItemLike whose
                // item is not AIR.
                Object result = seedAccessor.invoke(block);
                if (result instanceof ItemLike like) {
                    Item item = like.asItem();
                    if (item != Items.AIR) return item;
                }
            }
        } catch (Throwable ignored) {
            // 反射失败/方法抛异常：落到退化分支
        }
        Item fallback = block.asItem();
        return fallback == Items.AIR ? null : fallback;
    }

    private static Method seedAccessor() {
        try {
            // getDeclaredMethod searches CropBlock itself, but invoking the Method on a subclass
            // instance still runs that subclass's override. setAccessible lets a non-public method
            // be called, and any failure returns null, so resolveSeed then uses only asItem.
            Method method = CropBlock.class.getDeclaredMethod("getBaseSeedId");
            method.setAccessible(true);
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean shouldSkip(Block block) {
        // 茎类方块不作为作物注册
        if (block instanceof StemBlock || block instanceof AttachedStemBlock) return true;

        // 树叶/树苗不应被注册为可种植物
        if (block instanceof LeavesBlock || block instanceof SaplingBlock) return true;

        // 类名启发式：茎、叶作物、树苗
        String className = block.getClass().getName().toLowerCase(Locale.ROOT);
        // The fully qualified name is lowercased with Locale.ROOT, so a package segment such as
        // "sapling" also matches.
        if (className.contains("stemblock") || className.contains("leafcrop") || className.contains("sapling")) {
            return true;
        }

        // 通过注册 ID 模糊匹配：含 saguaro/cactus/sapling/leaves 等常见非作物路径
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // Blocks without a registry key pass this check and are not skipped.
        return id != null && isExcludedPath(id);
    }

    private static boolean isExcludedPath(ResourceLocation id) {
        String path = id.getPath();
        // These are plain substring tests on the path only; for example, "wild_rice_crop" contains
        // "rice" and is skipped, whatever its namespace.
        return path.contains("saguaro")
                || path.contains("cactus")
                || path.contains("sapling")
                || path.contains("leaves")
                || path.contains("nether_wart")
                || path.contains("chorus")
                || path.contains("grape")
                || path.contains("trellis")
                || path.contains("rice");
    }

    /**
     * 判断指定种子是否已注册。
     */
    public static boolean isRegisteredSeed(ItemStack stack) {
        // A null or empty stack returns false without a registry lookup.
        if (stack == null || stack.isEmpty()) return false;
        return CropRegistry.bySeed(stack.getItem()) != null;
    }
}
