// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.citizen.CitizenTeleportService: moves a loaded citizen.
package common.cn.nsimu.simukraft.citizen;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class CitizenTeleportService {
    private CitizenTeleportService() {
    }

    /** False when the citizen's entity is not loaded in the level. */
    public static boolean teleportLoadedCitizen(ServerLevel level, CitizenData citizen, Vec3 to) {
        var entity = level.getEntity(citizen.uuid());
        if (entity == null) {
            return false;
        }
        entity.teleportTo(to.x, to.y, to.z);
        return true;
    }
}
