/*
 * Support block for trellis and canopy frames with four state properties; a new block starts at
 * distance 7, not bottom, single type and unwaxed. Only BOTTOM follows the world: updateShape
 * recomputes it whenever the block below changes.
 */
package com.belrivik.testmod;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A test source mod's support block: a post or beam whose "bottom" follows the block below it. */
public class TrellisPost extends Block {
    /**
     * Range 0 to 7; nothing here changes it after the default.
     */
    public static final IntegerProperty DISTANCE = IntegerProperty.create("distance", 0, 7);
    public static final BooleanProperty BOTTOM = BooleanProperty.create("bottom");
    public static final EnumProperty<Type> TYPE = EnumProperty.create("type", Type.class);
    public static final BooleanProperty WAXED = BooleanProperty.create("waxed");

    public enum Type implements StringRepresentable {
        SINGLE, EAST_WEST;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public TrellisPost(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(DISTANCE, 7).setValue(BOTTOM, false)
                .setValue(TYPE, Type.SINGLE).setValue(WAXED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All four properties must be added here, or the constructor's setValue calls would fail.
        builder.add(DISTANCE, BOTTOM, TYPE, WAXED);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                                     net.minecraft.core.BlockPos pos, net.minecraft.core.BlockPos neighborPos) {
        // Only a change below counts: a post on dirt gets BOTTOM true, a post on the same block
        // gets false, and changes on other sides leave the state as it is.
        return direction == Direction.DOWN ? state.setValue(BOTTOM, !neighbor.is(this)) : state;
    }
}
