/*
 * Gathers crop catalogs from a fixed list of optional addons at runtime. Each catalog class is
 * loaded by name and its static methods are called reflectively, so this mod runs whether or not
 * any of those addons is installed. catalogs() calls collect() for each addon and keeps only
 * non-empty results. isSelectable and sourceOf ask each catalog's static isSelectable(String) in
 * list order. collect drops entries whose id is already in CropRegistry, so the registry's own
 * definitions take precedence over addon mirrors.
 */
package com.belrivik.nsuk;

import com.mojang.logging.LogUtils;
import com.belrivik.api.CropRegistry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;

import org.slf4j.Logger;

/**
 * 已装载附属的作物名录收拢：无硬依赖，运行时反射查找各附属的 CropCatalog 类。
 *
 * <p>哪个附属已装载就收谁的；名录条目需要导出 {@code id()}/{@code seed()}，
 * 可选导出 {@code isMissing()} 与 {@code sourceModId()}。</p>
 *
 * <p>返回的是各附属名录的镜像（id、seed、sourceModId），不是 CropSpec。</p>
 */
public final class CropBridges {

    /**
     * 名录镜像：id 和 seed 二元组加源附属 modid
     */
    public record Entry(String id, Item seed, String sourceModId) {
    }

    /**
     * 已装载附属的名录快照
     */
    public record Catalog(String modId, List<Entry> entries) {
    }

    /**
     * 已知附属 modid 与 catalog 类全限定名
     */
    private static final String[][] SPECS = {
        {"letsdocropaddons", "com.xiaolianganmuchen.letsdocropaddons.crop.CropCatalog"},
        {"nsukdelightcropaddons", "com.xiaolianganmuchen.nsukdelightcropaddons.crop.CropCatalog"},
        {"kaleidoscopecropaddons", "com.xiaolianganmuchen.kaleidoscopecropaddons.crop.CropCatalog"},
        {"flavorimmersedcropaddons", "com.xiaolianganmuchen.flavorimmersedcropaddons.crop.CropCatalog"},
    };

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Set on the first catalogs() call and never reset, so the summary is logged only once per
     * run.
     */
    private static boolean logged;

    private CropBridges() {
    }

    /**
     * 已装载附属的名录快照；首次调用时记录一次收拢结果
     */
    public static List<Catalog> catalogs() {
        // Catalogs are read again on every call; nothing is cached apart from the log flag.
        List<Catalog> result = new ArrayList<>();
        StringBuilder seen = new StringBuilder();
        for (String[] spec : SPECS) {
            List<Entry> entries = collect(spec[1], spec[0]);
            if (!entries.isEmpty()) {
                result.add(new Catalog(spec[0], entries));
                // Builds the log summary; two addons with 3 and 5 entries give "modA=3 modB=5"
                // after trim.
                seen.append(spec[0]).append('=').append(entries.size()).append(' ');
            }
        }
        if (!logged) {
            logged = true;
            LOGGER.info("[belrivik] bridged crop catalogs: {}", seen.isEmpty() ? "none" : seen.toString().trim());
        }
        return result;
    }

    /**
     * 该作物编号是否被某个已装载附属标为可选
     */
    public static boolean isSelectable(String cropId) {
        if (cropId == null || cropId.isBlank()) {
            return false;
        }
        for (String[] spec : SPECS) {
            try {
                // The class is loaded without initialization, so a missing addon fails here with
                // ClassNotFoundException and the loop moves on. The static invoke below still
                // initializes the class when it exists.
                Class<?> clazz = Class.forName(spec[1], false,
                    CropBridges.class.getClassLoader());
                Object selectable = clazz.getMethod("isSelectable", String.class).invoke(null, cropId);
                // The first addon in list order that answers true wins; a null or non-Boolean
                // result counts as not selectable.
                if (selectable instanceof Boolean b && b) {
                    return true;
                }
            } catch (Throwable ignored) {
                // 附属未装载或反射失败——跳过
            }
        }
        return false;
    }

    /**
     * 该作物编号归哪个已装载附属——空串表示无附属接管
     */
    public static String sourceOf(String cropId) {
        // Same probe as isSelectable, but it returns the matching addon's modid. Unlike
        // isSelectable, it does not return early for a null or blank id before asking the
        // catalogs.
        for (String[] spec : SPECS) {
            try {
                Class<?> clazz = Class.forName(spec[1], false,
                    CropBridges.class.getClassLoader());
                Object selectable = clazz.getMethod("isSelectable", String.class).invoke(null, cropId);
                if (selectable instanceof Boolean b && b) {
                    return spec[0];
                }
            } catch (Throwable ignored) {
                // 未装载
            }
        }
        return "";
    }

    /**
     * 反射读取附属名录，抓不到就当这家没装载
     */
    private static List<Entry> collect(String catalogFqn, String sourceModId) {
        // Insertion order follows the catalog, and putIfAbsent keeps only the first entry for each
        // id.
        Map<String, Entry> unique = new LinkedHashMap<>();
        try {
            Class<?> clazz = Class.forName(catalogFqn, false,
                CropBridges.class.getClassLoader());
            // selectable() must be a static no-argument method that returns a List. Any other
            // result gives an empty list, which catalogs() treats as the addon being absent.
            Object raw = clazz.getMethod("selectable").invoke(null);
            if (!(raw instanceof List<?> entries)) {
                return List.of();
            }
            Method idAccessor = null;
            Method seedAccessor = null;
            Method missingAccessor = null;
            Method mirrorModIdAccessor = null;
            for (Object entry : entries) {
                if (entry == null) {
                    continue;
                }
                Class<?> entryClass = entry.getClass();
                // Accessors are looked up once, from the first non-null entry, and reused for all
                // later entries. A later entry of a different class makes invoke throw, which ends
                // the loop in the outer catch.
                if (idAccessor == null) {
                    // id and seed are required. If the first entry lacks either one, the exception
                    // reaches the outer catch while the map is still empty, so this catalog
                    // contributes nothing.
                    idAccessor = entryClass.getMethod("id");
                    seedAccessor = entryClass.getMethod("seed");
                    try {
                        missingAccessor = entryClass.getMethod("isMissing");
                    } catch (Throwable ignored) {
                        // 镜像没有这个方法——不做缺失判定
                    }
                    try {
                        mirrorModIdAccessor = entryClass.getMethod("sourceModId");
                    } catch (Throwable ignored) {
                        // 镜像没有这个方法——用传入的 sourceModId
                    }
                }
                // Only an explicit Boolean.TRUE skips the entry; null or any other value keeps it.
                if (missingAccessor != null && Boolean.TRUE.equals(missingAccessor.invoke(entry))) {
                    continue;
                }
                Object rawId = idAccessor.invoke(entry);
                Object rawSeed = seedAccessor.invoke(entry);
                // Entries with a blank or non-String id, or a seed that is not an Item, are
                // dropped without notice.
                if (!(rawId instanceof String id) || id.isBlank()
                        || !(rawSeed instanceof Item seed)) {
                    continue;
                }
                if (CropRegistry.isRegistered(id)) {
                    // 注册表里已有同编号——以注册表那份为准，不收附属这份
                    continue;
                }
                // A non-blank sourceModId on the entry overrides the modid from the list, so one
                // catalog can attribute its entries to another mod.
                String effectiveSourceModId = sourceModId;
                if (mirrorModIdAccessor != null) {
                    Object declared = mirrorModIdAccessor.invoke(entry);
                    if (declared instanceof String s && !s.isBlank()) {
                        effectiveSourceModId = s;
                    }
                }
                unique.putIfAbsent(id, new Entry(id, seed, effectiveSourceModId));
            }
        } catch (Throwable ignored) {
            // 该附属未装载或读取失败——保留已收到的条目，不报错
        }
        // If reading fails partway, the entries gathered before the error are still returned.
        return new ArrayList<>(unique.values());
    }
}
