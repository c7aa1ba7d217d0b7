// Stand-in for NeoForge net.neoforged.neoforgespi.language.IModFileInfo: the mods.toml file of a jar or folder.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
