// Stand-in for Minecraft 1.21.1 net.minecraft.server.MinecraftServer: one level, its commands and the tick loop.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final Commands commands = new Commands();
    private ServerLevel overworld;

    public MinecraftServer() {
        overworld = new ServerLevel(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(overworld, null, 4);
    }

    /**
     * Takes no BooleanSupplier, unlike Minecraft's tickServer, and ticks only this one level.
     */
    public void tickServer() {
        overworld.tick();
    }

    /** Saves and loads the level again, as a restart would: blocks and saved data stay, in-memory state does not. */
    public ServerLevel reloadLevel() {
        overworld = new ServerLevel(overworld);
        return overworld;
    }
}
