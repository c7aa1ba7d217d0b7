/*
 * Defines a NeoForge config spec with two values, an auto-discovery flag and a list of disabled
 * source mod ids. Each read and write is wrapped so that calls made before the config file loads
 * fall back to defaults (false, an empty set) or are dropped. Readers check ready() first. Setters
 * change only the in-memory values, and save() writes them to disk once the spec is loaded.
 */
package com.belrivik.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.neoforged.neoforge.common.ModConfigSpec;

/** NSUK-CROP-API 的配置。 */
public final class CropApiConfig {

    /**
     * Both values must be defined on this builder before SPEC is built, which the static field
     * order guarantees.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue AUTO_DISCOVERY = BUILDER
            .comment(
                    "扫描已加载模组里的 CropBlock，把没有 JSON 定义的耕地作物也加进农田盒。",
                    "默认关闭：自动发现的作物只能按方块推断种子与产物，可能出现不想要的结果。")
            .define("autoDiscovery", false);

    private static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_SOURCES = BUILDER
            .comment(
                    "被关闭的来源 modid（由「NSUK 作物设置」界面维护，通常不需要手改）。",
                    "关闭某个来源后，它的作物不再出现在农田盒的作物选择界面；",
                    "已经种着该作物的农田盒仍会照常运行，不会损坏存档。")
            .defineListAllowEmpty("disabledSources", List.of(), () -> "", o -> o instanceof String);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private CropApiConfig() {
    }

    /** 配置文件是否已经加载；读取配置前先检查。 */
    public static boolean ready() {
        try {
            return SPEC.isLoaded();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Reads false both before loading and when the read throws, so discovery stays off until the
     * file is in place.
     */
    public static boolean autoDiscovery() {
        try {
            return ready() && AUTO_DISCOVERY.get();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void setAutoDiscovery(boolean enabled) {
        try {
            AUTO_DISCOVERY.set(enabled);
        } catch (RuntimeException e) {
            // 配置尚未加载：忽略。
        }
    }

    /** 被关闭的来源 modid 集合（小写）。配置未加载时返回空集合，即全部开启。 */
    public static Set<String> disabledSources() {
        try {
            if (!ready()) {
                return Set.of();
            }
            // Entries are lower-cased with Locale.ROOT and blank ones dropped, so "Farmers" and
            // "farmers" collapse into one set element.
            return DISABLED_SOURCES.get().stream()
                    .map(s -> String.valueOf(s).toLowerCase(Locale.ROOT))
                    .filter(s -> !s.isBlank())
                    .collect(Collectors.toSet());
        } catch (RuntimeException e) {
            return Set.of();
        }
    }

    /**
     * A null or blank source always counts as enabled. The argument is lower-cased the same way as
     * the stored set, so the check ignores case.
     */
    public static boolean isSourceEnabled(String source) {
        if (source == null || source.isBlank()) {
            return true;
        }
        return !disabledSources().contains(source.toLowerCase(Locale.ROOT));
    }

    /** 开关某个来源。 */
    public static void setSourceEnabled(String source, boolean enabled) {
        if (source == null || source.isBlank()) {
            return;
        }
        String normalized = source.toLowerCase(Locale.ROOT);
        // Any existing entry is removed and then re-added only when disabling, so repeated disable
        // calls never add duplicates.
        List<String> next = new ArrayList<>(disabledSources());
        next.removeIf(s -> s.equalsIgnoreCase(normalized));
        if (!enabled) {
            next.add(normalized);
        }
        try {
            DISABLED_SOURCES.set(next);
        } catch (RuntimeException ignored) {
            // 配置尚未加载：忽略。
        }
    }

    /** 把当前的配置值写入配置文件。 */
    public static void save() {
        try {
            if (ready()) {
                // Setter changes stay in memory only until this call succeeds.
                SPEC.save();
            }
        } catch (RuntimeException ignored) {
            // 写入失败时保持内存中的值。
        }
    }
}
