// Stand-in for NeoForge net.neoforged.fml.ModContainer: a loaded mod, its bus and its registered configs.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Keeps configs only in a map by type, and a second spec of one type replaces the first; NeoForge
 * builds and tracks a ModConfig instead.
 */
public class ModContainer {
    private final IModInfo info;
    private final IEventBus eventBus;
    private final Map<ModConfig.Type, IConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(IModInfo info, IEventBus eventBus) {
        this.info = info;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.put(type, spec);
    }

    public Map<ModConfig.Type, IConfigSpec> getConfigs() {
        return configs;
    }
}
