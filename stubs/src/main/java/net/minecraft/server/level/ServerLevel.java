// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerLevel: the server's world, ticked by the server:
// game time, random ticks of blocks, entity ticks, and saved data that survives a reload.
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
        this.dataStorage = new DimensionDataStorage();
    }

    /** The same world loaded again: its blocks and saved data, none of the in-memory state built on them. */
    public ServerLevel(ServerLevel saved) {
        super(saved.blocks, saved.blockEntities);
        this.server = saved.server;
        this.dataStorage = saved.dataStorage;
        this.gameTime = saved.gameTime;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public Entity getEntity(java.util.UUID uuid) {
        for (Entity e : entities) {
            if (e.isAlive() && e.getUUID().equals(uuid)) {
                return e;
            }
        }
        return null;
    }

    /** One game tick: time advances, ticking blocks get a random tick, entities tick. */
    public void tick() {
        gameTime++;
        // Every randomly ticking block gets a random tick on every tick here, whereas Minecraft
        // picks a few random positions per chunk section, set by the randomTickSpeed rule.
        for (Map.Entry<BlockPos, BlockState> e : List.copyOf(blocks.entrySet())) {
            if (e.getValue().isRandomlyTicking() && getBlockState(e.getKey()) == e.getValue()) {
                e.getValue().randomTick(this, e.getKey(), random);
            }
        }
        for (Entity e : List.copyOf(entities)) {
            if (e.isAlive()) {
                e.tick();
            }
        }
        removeDead();
    }
}
