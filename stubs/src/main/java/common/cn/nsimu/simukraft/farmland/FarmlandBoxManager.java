// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.farmland.FarmlandBoxManager: the boxes of a level, kept in
// the level's saved data as the tags toTag writes, and read back with fromTag when the level is loaded.
package common.cn.nsimu.simukraft.farmland;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public final class FarmlandBoxManager {
    private static final String PREFIX = "simukraft_farmland_box_";
    private static final Map<ServerLevel, FarmlandBoxManager> BY_LEVEL = new WeakHashMap<>();

    private final ServerLevel level;
    private final Map<BlockPos, FarmlandBoxData> boxes = new LinkedHashMap<>();

    private FarmlandBoxManager(ServerLevel level) {
        this.level = level;
        for (Map.Entry<String, CompoundTag> saved : level.getDataStorage().all().entrySet()) {
            if (saved.getKey().startsWith(PREFIX)) {
                FarmlandBoxData data = FarmlandBoxData.fromTag(saved.getValue());
                boxes.put(data.boxPos(), data);
            }
        }
    }

    public static synchronized FarmlandBoxManager get(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, FarmlandBoxManager::new);
    }

    public FarmlandBoxData get(BlockPos pos) {
        return boxes.get(pos);
    }

    public FarmlandBoxData getOrCreate(BlockPos pos) {
        return boxes.computeIfAbsent(pos.immutable(), FarmlandBoxData::new);
    }

    public void persist(FarmlandBoxData data) {
        boxes.put(data.boxPos(), data);
        level.getDataStorage().set(PREFIX + data.boxPos().asLong(), data.toTag());
    }

    public List<FarmlandBoxData> all() {
        return new ArrayList<>(boxes.values());
    }
}
