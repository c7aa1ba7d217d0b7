// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.farmland.FarmlandWorkResult: the outcome of one stage.
package common.cn.nsimu.simukraft.farmland;

public enum FarmlandWorkResult {
    PROCESSED,
    SKIPPED,
    WAITING_SEED
}
