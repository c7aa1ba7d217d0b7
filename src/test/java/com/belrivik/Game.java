package com.belrivik;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.loading.StandInLoader;

/** Starts the stand-in game once for all tests, with auto-discovery switched on in the config file. */
public final class Game {
    private Game() {
    }

    public static synchronized MinecraftServer server() {
        try {
            Path config = Path.of("config", "belrivik-common.toml");
            Files.createDirectories(config.getParent());
            Files.writeString(config, "autoDiscovery = true\ndisabledSources = []\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return StandInLoader.start();
    }

    public static ServerLevel level() {
        return server().overworld();
    }
}
