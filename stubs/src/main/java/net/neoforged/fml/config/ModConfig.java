// Stand-in for NeoForge net.neoforged.fml.config.ModConfig: the config types and their file names.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;
    }
}
