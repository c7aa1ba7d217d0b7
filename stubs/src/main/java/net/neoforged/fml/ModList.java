// Stand-in for NeoForge net.neoforged.fml.ModList: every mod declared by a mods.toml on the class path.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.ModFile;
import net.neoforged.fml.loading.ModInfo;

public final class ModList {
    private static ModList instance;

    private final List<ModFile> files;
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList(List<ModFile> files) {
        this.files = files;
        for (ModFile file : files) {
            for (ModInfo info : file.getMods()) {
                containers.put(info.getModId(), new ModContainer(info, BusBuilder.builder().build()));
            }
        }
    }

    /**
     * Scans the class path on first call. The game's get() returns the list the loader built, with
     * no scan.
     */
    public static synchronized ModList get() {
        if (instance == null) {
            instance = new ModList(ModFile.scanClassPath());
        }
        return instance;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public List<ModContainer> getContainers() {
        return new ArrayList<>(containers.values());
    }

    public List<ModFile> getModFiles() {
        return files;
    }
}
