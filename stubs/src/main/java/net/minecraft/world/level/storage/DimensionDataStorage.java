// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.storage.DimensionDataStorage: named saved-data tags of a level.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public final class DimensionDataStorage {
    /**
     * Memory only. The real game saves these to disk.
     */
    private final Map<String, CompoundTag> saved = new LinkedHashMap<>();

    public CompoundTag get(String name) {
        return saved.get(name);
    }

    public void set(String name, CompoundTag tag) {
        saved.put(name, tag);
    }

    public Map<String, CompoundTag> all() {
        return saved;
    }
}
