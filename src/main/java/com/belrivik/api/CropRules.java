package com.belrivik.api;

import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 作物基础判据：纯函数无状态。
 */
public final class CropRules {

    private CropRules() {}

    /**
     * 种植态（种地方块的默认状态)。
     *
     * @param spec 作物种地档案
     * @return 默认方块状态
     */
    public static BlockState plantState(CropSpec spec) {
        // Precondition: spec and its plantBlock are non-null.
        return spec.plantBlock().defaultBlockState();
    }

    /**
     * 该方块是否本作物植株。
     *
     * @param spec 作物种地档案
     * @param state 方块状态
     * @return 是本作物植株 true
     */
    public static boolean isOwnPlant(CropSpec spec, BlockState state) {
        // A null state gives false; spec must be non-null.
        return state != null && state.is(spec.plantBlock());
    }

    /**
     * 该方块是否满龄（本作物植株 + age>=7;无 age 属性=不成熟)。{@link CropWork#isMature} 的默认实现。
     *
     * @param spec 作物种地档案
     * @param state 方块状态
     * @return 是满龄植株 true
     */
    public static boolean isMatureFull(CropSpec spec, BlockState state) {
        // hasProperty is checked first because getValue throws when the property is absent. Blocks
        // with a different age property never count as mature here.
        return isOwnPlant(spec, state)
                && state.hasProperty(CropBlock.AGE)
                && state.getValue(CropBlock.AGE) >= CropBlock.MAX_AGE;
    }

    /**
     * 是否为表示作物年龄的整数属性名：{@code age}，或以 {@code age_} 开头、以 {@code _age} 结尾的变体。
     *
     * @param name 属性名
     * @return 是年龄属性名 true
     */
    public static boolean isAgePropertyName(String name) {
        return name != null && (name.equals("age") || name.startsWith("age_") || name.endsWith("_age"));
    }
}
