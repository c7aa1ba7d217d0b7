// Stand-in for Minecraft 1.21.1 net.minecraft.resources.ResourceKey: names a registry.
package net.minecraft.resources;

/**
 * Holds only a location, without Minecraft's registry name.
 */
public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<T> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(location);
    }
}
