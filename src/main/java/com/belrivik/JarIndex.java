/*
 * Lists the names of JSON files under data/<modId>/<folder>/ in a mod's own files. jsonNames finds
 * the mod's root through modRoot, using ModList or a classpath URL fallback. It then reads that
 * root either as a directory or as a jar, and returns the names sorted. Names are relative to the
 * folder, so callers rebuild the full resource path themselves. Lookup and scan failures are
 * logged or swallowed and give an empty or partial list, never an exception.
 */
package com.belrivik;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.neoforged.fml.ModList;

/**
 * 内嵌定义索引：枚举本模组内嵌到 {@code data/<modId>/<folder>/} 下的 JSON 文件名，
 * 供作物定义自动发现，免去手工枚举。
 *
 * <p>优先用 {@link ModList} 取本 mod 的文件路径：目录则列出其中的 JSON，jar 则用 ZipFile 扫描条目。
 * 仅当 ModList 不可用时才回退到资源类加载器取 classpath 条目。失败返回空列表。
 */
public final class JarIndex {

    private JarIndex() {
    }

    /** 列出 {@code modId} 内 {@code folder} 下全部作物定义 JSON 的（相对 folder 的）文件名。 */
    public static List<String> jsonNames(Class<?> anchor, String modId, String folder) {
        List<String> names = new ArrayList<>();
        // Null inputs give an empty list, never null.
        if (modId == null || folder == null) {
            return names;
        }
        String prefix = "data/" + modId + "/" + folder + "/";
        try {
            Path root = modRoot(modId, anchor);
            if (root == null) {
                BelriVik.LOGGER.warn("[belrivik] 定位不到 {} 的模组文件", modId);
                return names;
            }
            // The zip scan keeps entries in subfolders, such as sub/a.json, while the directory
            // scan lists only direct children.
            if (Files.isDirectory(root)) {
                collectDirectory(root.resolve("data").resolve(modId).resolve(folder), prefix, names);
            } else {
                collectZip(root, prefix, names);
            }
        } catch (IOException | RuntimeException e) {
            BelriVik.LOGGER.warn("[belrivik] 扫描 {} 失败", prefix, e);
        }
        // Sorting makes the order independent of file system or zip entry order, so bootstrap
        // handles files alphabetically.
        Collections.sort(names);
        return names;
    }

    /** 本 mod 的根路径：优先 ModList（目录或 jar），ModList 不可用时回退到 classpath 条目。 */
    private static Path modRoot(String modId, Class<?> anchor) {
        try {
            // If ModList works but does not know the id, this returns null without trying the
            // classpath. The fallback runs only when the ModList lookup itself throws.
            return ModList.get().getModContainerById(modId)
                    .map(c -> c.getModInfo().getOwningFile().getFile().getFilePath())
                    .orElse(null);
        } catch (Throwable t) {
            // ModList 不可用 → 回退资源类加载器。
            return rootFromResource(anchor, modId);
        }
    }

    /** 回退：取 {@code /data/<modId>/} 资源 URL 中 {@code !/} 之前的 jar 路径，解码并去掉 {@code file:} 前缀。 */
    private static Path rootFromResource(Class<?> anchor, String modId) {
        if (anchor == null) {
            return null;
        }
        try {
            URL url = anchor.getResource("/data/" + modId + "/");
            if (url == null) {
                return null;
            }
            String s = url.getPath();
            // Only jar-style URLs contain "!/". A URL into an exploded directory has none and
            // yields null.
            int bang = s.indexOf("!/");
            if (bang < 0) {
                return null;
            }
            // Example: a path of file:/C:/My%20Mods/x.jar!/data/m/ is cut to
            // file:/C:/My%20Mods/x.jar and decoded to file:/C:/My Mods/x.jar. Stripping then gives
            // /C:/My Mods/x.jar and finally C:/My Mods/x.jar. URLDecoder also turns '+' into a
            // space.
            s = URLDecoder.decode(s.substring(0, bang), StandardCharsets.UTF_8);
            if (s.startsWith("file:")) {
                s = s.substring(5);
            }
            // Windows 盘符路径（/C:/...）去掉开头的斜杠。
            while (s.startsWith("/") && s.length() > 2 && s.charAt(2) == ':') {
                s = s.substring(1);
            }
            return Paths.get(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A missing directory adds nothing. The glob matches only names ending in .json directly
     * inside dir.
     */
    private static void collectDirectory(Path dir, String prefix, List<String> out) throws IOException {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
            for (Path p : stream) {
                out.add(p.getFileName().toString());
            }
        }
    }

    private static void collectZip(Path jar, String prefix, List<String> out) throws IOException {
        // A root that is neither a directory nor a regular file, for instance a path that no
        // longer exists, adds nothing.
        if (!Files.isRegularFile(jar)) {
            return;
        }
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            Enumeration<? extends ZipEntry> en = zip.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                String name = e.getName();
                // prefix has no leading slash because zip entry names are stored without one.
                if (e.isDirectory() || !name.startsWith(prefix) || !name.endsWith(".json")) {
                    continue;
                }
                out.add(name.substring(prefix.length()));
            }
        }
    }
}
