// Stand-in for Minecraft 1.21.1 net.minecraft.core.Registry: id <-> value lookups, iteration and tags.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    /** The members of a tag in the order they were bound; empty for an unknown tag. */
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    /** Registers a value, as a mod's registration does in the real game. */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((DefaultedRegistry<V>) registry).put(id, value);
        return value;
    }
}
