// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.entity.CitizenEntity: a citizen walking in the world.
package common.cn.nsimu.simukraft.entity;

import common.cn.nsimu.simukraft.citizen.CitizenData;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class CitizenEntity extends PathfinderMob {
    private final CitizenData data;

    public CitizenEntity(Level level, CitizenData data) {
        super(level);
        this.data = data;
        this.uuid = data.uuid();
    }

    public CitizenData data() {
        return data;
    }
}
