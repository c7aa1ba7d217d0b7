// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.LevelReader: read access to a loaded world.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isLoaded(BlockPos pos);
}
