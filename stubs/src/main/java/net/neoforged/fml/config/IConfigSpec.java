// Stand-in for NeoForge net.neoforged.fml.config.IConfigSpec: a config spec the loader reads from and writes to a file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file, writing it with defaults first when absent. */
    void load(Path file);
}
