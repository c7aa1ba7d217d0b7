// Stand-in for NeoForge's mod file (net.neoforged.fml.loading.moddiscovery): the jar or folder that holds a
// META-INF/neoforge.mods.toml, and the mods it declares.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.locating.IModFile;

public final class ModFile implements IModFileInfo, IModFile {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private final Path path;
    private final List<ModInfo> mods = new ArrayList<>();
    private final List<String> mixinConfigs = new ArrayList<>();

    private ModFile(Path path) {
        this.path = path;
    }

    /** Every mod file on the class path, in class path order. */
    public static List<ModFile> scanClassPath() {
        List<ModFile> files = new ArrayList<>();
        try {
            // Only mods.toml files the system class loader can see count. The game's loader also
            // finds mod jars in the mods folder.
            Enumeration<URL> tomls = ClassLoader.getSystemClassLoader().getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                files.add(read(tomls.nextElement()));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot read the mods.toml files", e);
        }
        return files;
    }

    private static ModFile read(URL toml) throws IOException, URISyntaxException {
        String url = toml.toString();
        Path root = url.startsWith("jar:")
                ? Path.of(new java.net.URI(url.substring(4, url.indexOf("!/"))))
                : Path.of(toml.toURI()).getParent().getParent();
        ModFile file = new ModFile(root);
        CommentedConfig config;
        try (InputStream in = toml.openStream()) {
            config = new TomlParser().parse(in);
        }
        List<CommentedConfig> mods = config.getOrElse("mods", List.of());
        for (CommentedConfig mod : mods) {
            // No check here. The game rejects a missing or malformed modId.
            String id = mod.get("modId");
            file.mods.add(new ModInfo(id, mod.getOrElse("displayName", id),
                    new DefaultArtifactVersion(mod.getOrElse("version", "0")), file));
        }
        List<CommentedConfig> mixins = config.getOrElse("mixins", List.of());
        for (CommentedConfig mixin : mixins) {
            file.mixinConfigs.add(mixin.get("config"));
        }
        return file;
    }

    public List<ModInfo> getMods() {
        return mods;
    }

    public List<String> getMixinConfigs() {
        return mixinConfigs;
    }

    @Override
    public IModFile getFile() {
        return this;
    }

    @Override
    public Path getFilePath() {
        return path;
    }
}
