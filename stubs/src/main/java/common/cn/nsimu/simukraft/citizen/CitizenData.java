// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.citizen.CitizenData: a citizen's saved identity.
package common.cn.nsimu.simukraft.citizen;

import java.util.UUID;

public record CitizenData(UUID uuid, String name) {
}
