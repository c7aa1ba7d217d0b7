// Stand-in for Minecraft 1.21.1 net.minecraft.core.RegistryAccess: the level's registries, used by serializers.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
