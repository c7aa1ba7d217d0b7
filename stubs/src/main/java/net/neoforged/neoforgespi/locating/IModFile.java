// Stand-in for NeoForge net.neoforged.neoforgespi.locating.IModFile: the jar or folder a mod was loaded from.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path getFilePath();
}
