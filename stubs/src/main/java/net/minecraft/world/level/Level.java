// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.Level: a world of blocks, block entities and entities
// within a loaded area.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    /** Stand-in for chunk loading: blocks farther than this from the origin are not loaded. */
    public static final int LOADED_RADIUS = 4096;

    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities = new ArrayList<>();
    /**
     * Fixed seed, so every level gives the same sequence of numbers, unlike Minecraft's level
     * random.
     */
    protected final RandomSource random = RandomSource.create(42L);
    protected long gameTime;

    protected Level(Map<BlockPos, BlockState> blocks, Map<BlockPos, BlockEntity> blockEntities) {
        this.blocks = blocks;
        this.blockEntities = blockEntities;
    }

    protected Level() {
        this(new HashMap<>(), new HashMap<>());
    }

    public abstract boolean isClientSide();

    @Override
    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y
                && Math.abs(pos.getX()) <= LOADED_RADIUS && Math.abs(pos.getZ()) <= LOADED_RADIUS;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Places a state; gives false when the position is not loaded or already holds that state. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored, so no neighbour or client updates follow; Minecraft sends
        // them as the flags ask.
        if (!isLoaded(pos)) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                blockEntities.put(key, entityBlock.newBlockEntity(key, state));
            }
        }
        return true;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    /**
     * Always adds and returns true; Minecraft can refuse an entity and return false.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (type.isInstance(e) && e.isAlive() && area.contains(e.position())) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    /** Drops entities that were discarded. */
    protected void removeDead() {
        entities.removeIf(e -> !e.isAlive());
    }

    /**
     * Gives an empty registry access, unlike Minecraft, which gives the registries of the world.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }
}
