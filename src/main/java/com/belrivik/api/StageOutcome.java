package com.belrivik.api;

/**
 * 作业工序钩子的执行结果。
 */
public enum StageOutcome {
    /** 本阶段已处理完成。 */
    PROCESSED,
    /** 本阶段无事可做。 */
    SKIPPED,
    /** 本阶段材料不足，等待材料到位。 */
    WAITING_MATERIAL
}
