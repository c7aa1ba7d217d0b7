/*
 * Loads crop definition JSON from the caller's own resources and registers the usable ones.
 * bootstrap builds a file list, from explicit names or from a JarIndex scan of the folder. It
 * parses each file with CropJsonLoader and passes each definition through register, which resolves
 * it, records it in CropCatalog and converts it to an API CropSpec. Usable specs from all files
 * are collected and handed to CropRegistry in one registerAll call at the end.
 */
package com.belrivik;

import com.belrivik.api.CropRegistry;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * 作物附属入口：让大模组集成者只填一行——
 * <pre>
 * CropAddons.bootstrap(MyMod.class, "mymod", "crops");
 * </pre>
 * 它会 fail-soft 地读取本模组资源包里全部作物定义、解析为 API {@link com.belrivik.api.CropSpec}、
 * 经 {@link CropRegistry#registerAll} 注册，并逐条日志（哪些可用、哪些因来源模组
 * 未安装被跳过）。
 */
public final class CropAddons {

    private CropAddons() {
    }

    /**
     * 读取并注册本模组资源包 {@code data/<modId>/<folder>/} 下的作物定义。
     *
     * @param owner      调用方主类（仅作定位本 jar 的锚点）。
     * @param modId      本模组 id（如 {@code "nsukcrop"}）。
     * @param folder     作物定义所在目录（相对 {@code data/<modId>/}）。
     * @param extraFiles 显式指定的定义文件名；为空时自动发现该目录下全部 JSON。
     */
    public static void bootstrap(Class<?> owner, String modId, String folder, String... extraFiles) {
        // Explicit names take precedence: the folder is only scanned when none are given, so
        // passing even one name skips discovery of every other file.
        java.util.List<String> files = new java.util.ArrayList<>(java.util.List.of(extraFiles));
        if (files.isEmpty()) {
            files.addAll(JarIndex.jsonNames(owner, modId, folder));
            BelriVik.LOGGER.info("[belrivik] {} 自动发现 {} 个作物定义文件", modId, files.size());
        }
        java.util.List<com.belrivik.api.CropSpec> enabled = new java.util.ArrayList<>();
        for (String file : files) {
            String path = "/data/" + modId + "/" + folder + "/" + file;
            // before and parsedTotal let the per-file log tell "some usable" apart from "parsed
            // but none usable". For example, a file with 3 definitions of which 1 resolves logs 1
            // usable crop. A file that parses to nothing logs nothing.
            int before = enabled.size();
            int parsedTotal = 0;
            // The leading slash makes getResourceAsStream resolve from the classpath root rather
            // than from the owner class's package.
            try (InputStream in = owner.getResourceAsStream(path)) {
                if (in == null) {
                    BelriVik.LOGGER.warn("[belrivik] 找不到作物定义 {}（{}）", file, modId);
                    continue;
                }
                java.util.List<com.belrivik.crop.CropSpec> parsed =
                        com.belrivik.crop.CropJsonLoader.parse(in, modId);
                parsedTotal = parsed.size();
                for (com.belrivik.crop.CropSpec def : parsed) {
                    register(def).ifPresent(enabled::add);
                }
            } catch (Exception e) {
                BelriVik.LOGGER.warn("[belrivik] 读取 {} 失败", file, e);
            }
            int gained = enabled.size() - before;
            if (gained > 0) {
                BelriVik.LOGGER.info("[belrivik] {}: {} 种作物可用", file, gained);
            } else if (parsedTotal > 0) {
                BelriVik.LOGGER.info("[belrivik] {}: 解析 {} 种，均不可用（来源模组未安装？）", file, parsedTotal);
            }
        }
        // Called once per bootstrap, even when enabled is empty.
        CropRegistry.registerAll(enabled);
        BelriVik.LOGGER.info("[belrivik] {} 注册 {} 种作物", modId, enabled.size());
    }

    /** 把单条 JSON 定义装配进服务端解析表，并转成 API {@link com.belrivik.api.CropSpec}；来源未就绪返回空。 */
    private static Optional<com.belrivik.api.CropSpec> register(com.belrivik.crop.CropSpec def) {
        com.belrivik.crop.ResolvedCrop resolved =
                com.belrivik.crop.ResolvedCrop.resolve(def).orElse(null);
        // An unresolvable definition, or one with a blank id, is dropped without a log line. Only
        // a missing seed or plant is warned about.
        if (resolved == null || resolved.id() == null || resolved.id().isBlank()) {
            return Optional.empty();
        }
        Item seed = resolved.seed();
        Block plant = resolved.plantBlock();
        if (seed == null || seed == Items.AIR || plant == null || plant == Blocks.AIR) {
            BelriVik.LOGGER.warn("[belrivik] 作物 {} 的种子或作物方块缺失，跳过", resolved.id());
            return Optional.empty();
        }
        // Catalog registration happens only after every check passes, so the catalog receives only
        // definitions that also become API specs.
        com.belrivik.crop.CropCatalog.register(def);
        // The resolved seed fills two consecutive item arguments. Every spec shares the single
        // ToolkitCropWork.INSTANCE.
        return Optional.of(new com.belrivik.api.CropSpec(
                resolved.id(),
                seed,
                seed,
                plant,
                resolved.translationKey(),
                resolved.sourceModId(),
                com.belrivik.crop.CropCatalog.sourceLabelKey(resolved.sourceModId()),
                com.belrivik.crop.ToolkitCropWork.INSTANCE));
    }
}
