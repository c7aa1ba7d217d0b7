// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.farmland.FarmlandBoxService: choosing a box's crop, the
// box's view, its chests and its city.
package common.cn.nsimu.simukraft.farmland;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;

public final class FarmlandBoxService {
    private FarmlandBoxService() {
    }

    /** Sets one of the host's crops; refused for an unknown id and while the box runs. */
    public static boolean setCrop(ServerLevel level, BlockPos pos, String cropId) {
        FarmCrop crop = FarmCrop.fromId(cropId);
        if (crop == null) {
            return false;
        }
        FarmlandBoxManager manager = FarmlandBoxManager.get(level);
        FarmlandBoxData data = manager.getOrCreate(pos);
        if (data.running()) {
            return false;
        }
        data.setCrop(crop);
        manager.persist(data);
        return true;
    }

    /** Null when there is no box at the position. */
    public static FarmlandBoxView buildView(ServerLevel level, BlockPos pos) {
        FarmlandBoxData data = FarmlandBoxManager.get(level).get(pos);
        if (data == null) {
            return null;
        }
        List<BlockPos> chests = resolveAdjacentChests(level, pos);
        FarmlandPlot plot = data.plot();
        return new FarmlandBoxView(pos, data.cityId() != null, data.crop().id(), plot != null,
                plot == null ? null : plot.min(), plot == null ? null : plot.max(), !chests.isEmpty(),
                chests.isEmpty() ? null : chests.get(0), data.running(), !data.farmerName().isEmpty(), data.farmerName());
    }

    /** The containers on the six sides of the box. */
    public static List<BlockPos> resolveAdjacentChests(ServerLevel level, BlockPos pos) {
        List<BlockPos> chests = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            BlockPos side = pos.relative(direction);
            if (level.getBlockEntity(side) instanceof Container) {
                chests.add(side);
            }
        }
        return chests;
    }

    /** The city the box belongs to, or null. */
    public static UUID cityIdFor(ServerLevel level, BlockPos pos) {
        FarmlandBoxData data = FarmlandBoxManager.get(level).get(pos);
        return data == null ? null : data.cityId();
    }
}
