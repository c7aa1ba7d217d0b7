/*
 * Answers maturity questions about a block state from its integer age property. findAgeProperty
 * picks the first IntegerProperty whose name CropRules accepts, and each public method calls it.
 * isMaxAge compares that property with its largest allowed value, then asks CropBlock.isMaxAge,
 * then checks six fixed vanilla age properties. The reset methods return a state with the age set
 * to the smallest or largest allowed value. A null state gives false, -1 or null, and the int
 * queries return -1 when no age property is found.
 */
package com.belrivik.crop;

import com.belrivik.api.CropRules;

import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * 作物成熟/年龄查询工具：兼容任意阶数的年龄作物。
 *
 * <p>成熟判定顺序：
 * <ul>
 *   <li>先按 {@link CropRules#isAgePropertyName(String)} 寻找候选年龄属性；</li>
 *   <li>若存在年龄属性且已达 {@code max}，判定为成熟；</li>
 *   <li>否则若方块是 {@link CropBlock}，使用 {@link CropBlock#isMaxAge}；</li>
 *   <li>若仍无结论（非 CropBlock 或其抛异常），最后用常见年龄属性硬兜底。</li>
 * </ul>
 */
public final class CropAge {
    private CropAge() {
    }

    /** 给定状态是否处于最大年龄（即已成熟可收割）。 */
    public static boolean isMaxAge(BlockState state) {
        if (state == null) return false;

        // Only the first accepted property in the state's property order is checked, even if
        // several names qualify.
        IntegerProperty property = findAgeProperty(state);
        if (property != null) {
            int max = max(property);
            // For values 0..3, age 3 returns true here; any lower age falls through to the later
            // checks instead of returning false.
            if (state.getValue(property) >= max) return true;
        }

        // 尚未判定成熟，尝试用 CropBlock 自身的 isMaxAge 接口
        if (state.getBlock() instanceof CropBlock crop) {
            // CropBlock.isMaxAge can throw when the state lacks the property the block expects;
            // the exception is swallowed so the fixed checks below still decide.
            try {
                return crop.isMaxAge(state);
            } catch (RuntimeException exception) {
                // 状态不一致或属性缺失：忽略，继续后续兜底
            }
        }

        // 最后硬兜底：常见年龄名
        if (state.hasProperty(BlockStateProperties.AGE_7)) return state.getValue(BlockStateProperties.AGE_7) >= 7;
        // Like the AGE_7 test, each test compares with that property's own top value, and the
        // first property present decides without looking further.
        if (state.hasProperty(BlockStateProperties.AGE_5)) return state.getValue(BlockStateProperties.AGE_5) >= 5;
        if (state.hasProperty(BlockStateProperties.AGE_4)) return state.getValue(BlockStateProperties.AGE_4) >= 4;
        if (state.hasProperty(BlockStateProperties.AGE_3)) return state.getValue(BlockStateProperties.AGE_3) >= 3;
        if (state.hasProperty(BlockStateProperties.AGE_2)) return state.getValue(BlockStateProperties.AGE_2) >= 2;
        if (state.hasProperty(BlockStateProperties.AGE_1)) return state.getValue(BlockStateProperties.AGE_1) >= 1;
        // Reached only when none of the six vanilla age properties is on the state.
        return false;
    }

    /**
     * 将 state 重置为该作物的最小年龄（即重新种下）。
     *
     * <p>规则：
     * <ul>
     *   <li>有整数年龄属性 → 取 min 并 setValue；</li>
     *   <li>没有年龄属性或属性没有可选值 → 直接返回原 state。</li>
     * </ul>
     */
    public static BlockState resetToMinAge(BlockState state) {
        if (state == null) return null;
        IntegerProperty property = findAgeProperty(state);
        if (property == null) {
            // 没有年龄属性：保持原样
            return state;
        }
        // Integer.MAX_VALUE marks "no value seen"; for possible values 0..7 the loop leaves min at
        // 0.
        int min = Integer.MAX_VALUE;
        for (int value : property.getPossibleValues()) {
            if (value < min) min = value;
        }
        // The marker survives only if the property lists no values, and then the state is returned
        // unchanged.
        if (min == Integer.MAX_VALUE) return state;
        return state.setValue(property, min);
    }

    /** 将 state 重置为该作物的最大年龄。 */
    public static BlockState resetToMaxAge(BlockState state) {
        if (state == null) return null;
        IntegerProperty property = findAgeProperty(state);
        if (property == null) return state;
        // Same scan as max(): for values 0..3 this sets the age to 3.
        int max = 0;
        for (int value : property.getPossibleValues()) {
            if (value > max) max = value;
        }
        return state.setValue(property, max);
    }

    /** 距离成熟还需多少个年龄刻度：{@code max(0, maxAge - currentAge)}；无年龄属性返回 -1。 */
    public static int ageGapToMature(BlockState state) {
        if (state == null) return -1;
        IntegerProperty property = findAgeProperty(state);
        if (property == null) return -1;
        int max = max(property);
        int current = state.getValue(property);
        // For max 7 and age 5 this gives 2; an age at or above max gives 0.
        return Math.max(0, max - current);
    }

    /** 给定状态是否含有任何认定的年龄属性。 */
    public static boolean hasAge(BlockState state) {
        if (state == null) return false;
        // 优先用 CropBlock 语义
        if (state.getBlock() instanceof CropBlock) return true;
        // 退化到属性名启发式
        return state.hasProperty(BlockStateProperties.AGE_7)
                || state.hasProperty(BlockStateProperties.AGE_5)
                || state.hasProperty(BlockStateProperties.AGE_4)
                || state.hasProperty(BlockStateProperties.AGE_3)
                || state.hasProperty(BlockStateProperties.AGE_2)
                || state.hasProperty(BlockStateProperties.AGE_1)
                || findAgeProperty(state) != null;
    }

    /** 当前状态的年龄值，找不到年龄属性返回 -1。 */
    public static int ageOf(BlockState state) {
        if (state == null) return -1;
        IntegerProperty property = findAgeProperty(state);
        if (property == null) return -1;
        return state.hasProperty(property) ? state.getValue(property) : -1;
    }

    /**
     * Returns null when no property passes both the IntegerProperty type test and the name test;
     * callers treat null as "no age".
     */
    private static IntegerProperty findAgeProperty(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            if (property instanceof IntegerProperty integer && CropRules.isAgePropertyName(property.getName())) {
                return integer;
            }
        }
        return null;
    }

    private static int max(IntegerProperty property) {
        // Largest allowed value, starting from 0; isMaxAge and ageGapToMature both compare against
        // it.
        int max = 0;
        for (int value : property.getPossibleValues()) {
            if (value > max) max = value;
        }
        return max;
    }
}
