package com.belrivik.api;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 作物作业只读上下文。
 *
 * {@code ctx.chests()} 恒非 null。
 *
 * @param level 服务端维度
 * @param boxPos 盒子坐标
 * @param cropPos 作物格坐标
 * @param chests 盒子相邻可用容器
 * @param data 内部数据对象(不透明)
 * @param soil 土壤/作物格方块状态
 */
public record CropWorkContext(ServerLevel level,
                              BlockPos boxPos,
                              BlockPos cropPos,
                              List<BlockPos> chests,
                              Object data,
                              BlockState soil) {

    /** @return 相邻容器；为 null 时返回空列表 */
    public List<BlockPos> chests() {
        // The constructor accepts a null chests list; this accessor turns it into an empty list,
        // but the field stays null.
        return chests == null ? List.of() : chests;
    }

    /** 换格视角: 换成新的作物格与方块状态，其余字段原样。 */
    public CropWorkContext at(BlockPos pos, BlockState soil) {
        // Passing chests() rather than the field means the copy never carries a null list.
        return new CropWorkContext(level, boxPos, pos, chests(), data, soil);
    }

    /**
     * 最小上下文。
     *
     * @param level 服务端维度
     * @param cell 作物格方块
     * @return 最小上下文（无盒子/无容器)
     */
    public static CropWorkContext minimal(ServerLevel level, BlockState cell) {
        // level may be null as well; CropWork.isMature(cell, spec) passes null here.
        return new CropWorkContext(level, null, null, List.of(), null, cell);
    }
}
