package com.belrivik.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;

/**
 * 作物种地档案注册中心。
 *
 * 写入同步进行；{@link #all()} 返回不可变快照。
 */
public final class CropRegistry {

    /**
     * Insertion order is kept, so all() and the suffix match in resolveId follow registration
     * order.
     */
    private static final Map<String, CropSpec> BY_ID = new LinkedHashMap<>();

    /**
     * The snapshot is replaced, never changed, so readers can iterate it without taking the lock.
     */
    private static volatile List<CropSpec> snapshot = List.of();

    private CropRegistry() {}

    /**
     * 注册一条作物种地档案（同id只留第一份,后续忽略)。
     *
     * @param spec 作物种地档案
     */
    public static synchronized void register(CropSpec spec) {
        if (spec == null || spec.id() == null || spec.id().isBlank()) return;
        // The first spec for an id wins; a later one with the same id is ignored and the snapshot
        // is not rebuilt.
        boolean added = BY_ID.putIfAbsent(spec.id(), spec) == null;
        if (added) snapshot = List.copyOf(BY_ID.values());
    }

    /**
     * 批量注册。
     *
     * 单份非法=跳过; 入参null=空操作。
     *
     * @param specs 种地档案列表
     */
    public static synchronized void registerAll(List<CropSpec> specs) {
        if (specs == null) return;
        boolean added = false;
        for (CropSpec s : specs) {
            if (s == null || s.id() == null || s.id().isBlank()) continue;
            // The snapshot is copied once after the loop. For example, 10 new specs cost one copy,
            // not 10.
            if (BY_ID.putIfAbsent(s.id(), s) == null) added = true;
        }
        if (added) snapshot = List.copyOf(BY_ID.values());
    }

    /** @return 全部已注册作物种地档案（注册序；不可变快照) */
    public static List<CropSpec> all() {
        return snapshot;
    }

    /**
     * 按id取档案。
     *
     * @param id 作物id
     * @return 档案；未注册/id 空返回 null
     */
    public static synchronized CropSpec byId(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    /**
     * 按种子反查档案。
     *
     * @param seed 种子物品
     * @return 档案；seed 空/无匹配返回 null
     */
    public static CropSpec bySeed(Item seed) {
        if (seed == null) return null;
        // Seeds are matched by identity; if several specs share a seed, the earliest registered
        // one is returned.
        for (CropSpec s : snapshot) if (s.seed() == seed) return s;
        return null;
    }

    /** @return 该作物 id 是否已注册 */
    public static synchronized boolean isRegistered(String id) {
        return id != null && BY_ID.containsKey(id);
    }

    /**
     * 把作物名归一为注册 id：已是注册 id 直返；否则返回第一个以 "_" + 名称结尾的注册 id
     * (如 "wheat" 对应 "namespace_wheat")。无匹配返回去空白后的原名。
     *
     * @param name 作物名（注册 id 或短名)
     * @return 注册 id；空输入返回 ""
     */
    public static synchronized String resolveId(String name) {
        if (name == null || name.isBlank()) return "";
        String n = name.trim();
        if (BY_ID.containsKey(n)) return n;
        // For example, "wheat" matches "modA_wheat" before "modB_wheat" when modA registered
        // first.
        for (CropSpec s : snapshot) if (s.id().endsWith("_" + n)) return s.id();
        // An unmatched name comes back trimmed, not as "", so use isRegistered to tell a resolved
        // id from an unknown name.
        return n;
    }

}
