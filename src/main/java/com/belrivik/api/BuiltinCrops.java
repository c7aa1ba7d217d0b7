package com.belrivik.api;

import common.cn.nsimu.simukraft.farmland.FarmCrop;

import java.util.ArrayList;
import java.util.List;

/**
 * 内置作物身份查询：内部查 simukraft 的内置作物枚举 {@code FarmCrop}。
 * 只答「是不是 simukraft 自带作物、其翻译键是什么」，不改任何运行逻辑。
 */
public final class BuiltinCrops {

    private BuiltinCrops() {}

    /**
     * 内置作物返回其翻译键({@code FarmCrop.translationKey()})，非内置/失败返回 null，永不抛。
     *
     * @param crop 作物id
     * @return 内置作物翻译键, 非内置/未知为 null
     */
    public static String translationKey(String crop) {
        // Blank ids are rejected before FarmCrop.fromId is called.
        if (crop == null || crop.isBlank()) return null;
        try {
            FarmCrop builtin = FarmCrop.fromId(crop);
            return builtin == null ? null : builtin.translationKey();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 是否 simukraft 自带作物(translationKey 命中=true; 其他及任何失败=false)。
     *
     * @param crop 作物id
     * @return 是内置作物 true
     */
    public static boolean isBuiltin(String crop) {
        return translationKey(crop) != null;
    }

    /**
     * 全量内置作物id。
     *
     * 契约: 恒返回非 null 列表; 失败返回空列表永不抛。
     *
     * @return 全量内置作物id列表(枚举声明序)
     */
    public static List<String> ids() {
        try {
            // On success the list is a new mutable list; on failure it is the immutable List.of().
            List<String> out = new ArrayList<>();
            for (FarmCrop c : FarmCrop.values()) out.add(c.id());
            return out;
        } catch (Throwable t) {
            return List.of();
        }
    }
}
