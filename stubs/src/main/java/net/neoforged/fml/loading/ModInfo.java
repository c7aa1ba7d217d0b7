// Stand-in for NeoForge's mod info (net.neoforged.fml.loading.moddiscovery.ModInfo): one [[mods]] entry.
package net.neoforged.fml.loading;

import org.apache.maven.artifact.versioning.ArtifactVersion;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

public record ModInfo(String modId, String displayName, ArtifactVersion version, ModFile file) implements IModInfo {
    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public ArtifactVersion getVersion() {
        return version;
    }

    @Override
    public IModFileInfo getOwningFile() {
        return file;
    }
}
