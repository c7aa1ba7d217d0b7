// Stand-in for SimuKraft 2.3.x's farmland box block: using it opens the box screen for the player.
package common.cn.nsimu.simukraft.farmland;

import common.cn.nsimu.simukraft.network.SimuKraftNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayer;

public class FarmlandBoxBlock extends Block {
    public FarmlandBoxBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && !(player instanceof FakePlayer)) {
            SimuKraftNetwork.sendView(serverPlayer, pos);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
