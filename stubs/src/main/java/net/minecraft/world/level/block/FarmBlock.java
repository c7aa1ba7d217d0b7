// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.FarmBlock: farmland with a moisture level.
package net.minecraft.world.level.block;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * No random ticks here, so moisture never changes; Minecraft's farmland gains or loses moisture
 * and can turn back to dirt.
 */
public class FarmBlock extends Block {
    public static final IntegerProperty MOISTURE = BlockStateProperties.MOISTURE;

    public FarmBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(MOISTURE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MOISTURE);
    }

    @Override
    protected java.util.List<ItemStack> getLoot(BlockState state) {
        return new java.util.ArrayList<>(java.util.List.of(new ItemStack(Items.DIRT)));
    }
}
