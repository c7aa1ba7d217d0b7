package com.belrivik.api;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * 作物种地档案：一个作物的全部定义（id/种子/图标/种地方块/名称/来源/作业实现)。
 *
 * @param id             作物id(档案主键, 工厂方法生成 modId_cropName)
 * @param seed           种子物品
 * @param icon           界面图标物品
 * @param plantBlock     种地方块
 * @param nameKey        显示名翻译键（空=种子物品描述键)
 * @param sourceModId    来源模组id
 * @param groupNameKey   界面分组名翻译键（可为 null)
 * @param work           作业实现（null=默认 {@link CropWork#PLAIN})
 */
public record CropSpec(String id, Item seed, Item icon, Block plantBlock, String nameKey,
                       String sourceModId, String groupNameKey, CropWork work) {

    /**
     * 无作业实现的构造：work 为 null。
     *
     * @param id 作物id
     * @param seed 种子物品
     * @param icon 界面图标物品
     * @param plantBlock 种地方块
     * @param nameKey 显示名翻译键
     * @param sourceModId 来源模组id
     * @param groupNameKey 界面分组名翻译键
     */
    public CropSpec(String id, Item seed, Item icon, Block plantBlock, String nameKey, String sourceModId,
                    String groupNameKey) {
        // A null work makes workOrDefault return PLAIN.
        this(id, seed, icon, plantBlock, nameKey, sourceModId, groupNameKey, null);
    }

    /**
     * 模组注册简化工厂：id=modId_cropName、界面组名空。
     *
     * @param modId 模组id
     * @param cropName 作物名
     * @param seed 种子物品
     * @param icon 界面图标物品
     * @param plantBlock 种地方块
     * @param nameKey 显示名翻译键
     * @return 作物种地档案
     */
    public static CropSpec of(String modId, String cropName, Item seed, Item icon, Block plantBlock, String nameKey) {
        // For example, modId "mymod" and cropName "rice" give id "mymod_rice", the form
        // resolveId's "_" suffix match looks for. A null part becomes the text "null".
        return new CropSpec(modId + "_" + cropName, seed, icon, plantBlock, nameKey, modId, null);
    }

    /**
     * 同上带界面组名。
     *
     * @param modId 模组id
     * @param cropName 作物名
     * @param seed 种子物品
     * @param icon 界面图标物品
     * @param plantBlock 种地方块
     * @param nameKey 显示名翻译键
     * @param groupNameKey 界面分组名翻译键
     * @return 作物种地档案
     */
    public static CropSpec of(String modId, String cropName, Item seed, Item icon, Block plantBlock, String nameKey,
                              String groupNameKey) {
        // Same id rule as above; only groupNameKey differs.
        return new CropSpec(modId + "_" + cropName, seed, icon, plantBlock, nameKey, modId, groupNameKey);
    }

    /** @return 显示名：nameKey 非空用之,否则种子物品描述键 */
    public String displayNameKey() {
        // A blank nameKey also falls back, not only a null one.
        if (nameKey != null && !nameKey.isBlank()) return nameKey;
        // Precondition: seed is non-null whenever nameKey is null or blank.
        return seed.getDescriptionId();
    }

    /** @return 作业实现；未设置时为 {@link CropWork#PLAIN} */
    public CropWork workOrDefault() {
        // Callers get PLAIN instead of null, so hooks can be called without a null check.
        return work != null ? work : CropWork.PLAIN;
    }

}
