// Stand-in for Minecraft 1.21.1 net.minecraft.core.DefaultedRegistry: a registry whose unknown ids give a default value.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DefaultedRegistry<T> implements Registry<T> {
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, List<T>> tags = new LinkedHashMap<>();

    public DefaultedRegistry(ResourceLocation defaultId) {
        this.defaultId = defaultId;
    }

    synchronized void put(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        // Gives null for an unknown id until the default id itself is registered, unlike
        // Minecraft, where the default entry must exist.
        return value != null ? value : byId.get(defaultId);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(byId.values()).iterator();
    }

    /** Binds values to a tag, as a data pack's tag file does in the real game. */
    @SafeVarargs
    public final synchronized void addToTag(TagKey<T> tag, T... values) {
        tags.computeIfAbsent(tag.location(), k -> new ArrayList<>()).addAll(List.of(values));
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        List<T> members = tags.get(tag.location());
        return members != null && members.contains(value);
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        List<Holder<T>> out = new ArrayList<>();
        for (T value : tags.getOrDefault(tag.location(), List.of())) {
            out.add(Holder.direct(value));
        }
        return out;
    }
}
