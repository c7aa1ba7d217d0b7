// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.farmland.FarmlandWorkPhase: the farmer's five stages, in the
// order the farmer takes them.
package common.cn.nsimu.simukraft.farmland;

import java.util.Locale;

public enum FarmlandWorkPhase {
    WATER,
    TILL,
    PLANT,
    BONEMEAL,
    HARVEST;

    /** The status key of this stage, e.g. gui.simukraft.farmland.status.till. */
    public String statusKey() {
        return "gui.simukraft.farmland.status." + name().toLowerCase(Locale.ROOT);
    }
}
