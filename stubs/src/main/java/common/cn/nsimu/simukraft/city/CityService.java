// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.city.CityService: cities and the players who manage them.
package common.cn.nsimu.simukraft.city;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;

public final class CityService {
    private static final Map<UUID, Set<UUID>> MANAGERS = new ConcurrentHashMap<>();

    private CityService() {
    }

    /** Founds a city; its mayor manages it. */
    public static UUID foundCity(UUID mayor) {
        UUID city = UUID.randomUUID();
        addManager(city, mayor);
        return city;
    }

    public static void addManager(UUID city, UUID player) {
        MANAGERS.computeIfAbsent(city, c -> ConcurrentHashMap.newKeySet()).add(player);
    }

    public static boolean canManageCity(ServerLevel level, UUID cityId, UUID player) {
        return MANAGERS.getOrDefault(cityId, Set.of()).contains(player);
    }
}
