/*
 * A configurable test plant that grows only by bone meal. TestCrops sets seed, tool, fruit,
 * resetAge and firstGrowingAge after construction, and each method finds the growth property at
 * call time through age, so one class serves plants whose state uses age or stage, with any range.
 * Seeding lifts age 0 to 1, each bone meal adds one step until ripe, and a harvest drops two fruit
 * and sets the age back.
 */
package com.belrivik.testmod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A test source mod's fruiting plant: its "age" or "stage" grows with bone meal from {@code firstGrowingAge}; using
 * {@code seed} on age 0 seeds it; at the top age it is harvested with {@code tool} (or an empty hand when the tool is
 * null) or through {@link #harvest}, which drops the fruit and sets the age back to {@code resetAge}.
 */
public class FruitingPlant extends Block implements BonemealableBlock {
    /**
     * Package-private so TestCrops can set them; a null seed turns seeding off and a null tool
     * means harvest with an empty hand.
     */
    Item seed;
    Item tool;
    Item fruit;
    int resetAge;
    int firstGrowingAge;

    public FruitingPlant(Properties properties) {
        // noCollission lets entities pass through the plant.
        super(properties.noCollission());
    }

    /**
     * Returns the first integer property named age or stage; a state without one, such as facing
     * alone, throws.
     */
    private IntegerProperty age(BlockState state) {
        for (Property<?> p : state.getProperties()) {
            if (p instanceof IntegerProperty ip && (p.getName().equals("age") || p.getName().equals("stage"))) {
                return ip;
            }
        }
        throw new IllegalStateException("no age");
    }

    private boolean ripe(BlockState state) {
        IntegerProperty age = age(state);
        // Integer property values are listed in ascending order, so the last is the top: with
        // AGE_3, ripe means age 3.
        return state.getValue(age) == age.getPossibleValues().get(age.getPossibleValues().size() - 1);
    }

    public void harvest(BlockState state, Level level, BlockPos pos) {
        popResource(level, pos, new ItemStack(fruit, 2));
        level.setBlock(pos, state.setValue(age(state), resetAge), UPDATE_ALL);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Only age 0 takes a seed; a seeded or growing plant passes the click on.
        if (seed != null && stack.is(seed) && state.getValue(age(state)) == 0) {
            level.setBlock(pos, state.setValue(age(state), 1), UPDATE_ALL);
            return ItemInteractionResult.SUCCESS;
        }
        // The tool harvests only a ripe plant; an unripe one passes to the default interaction.
        if (tool != null && stack.is(tool) && ripe(state)) {
            harvest(state, level, pos);
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An empty hand harvests only when no tool is set.
        if (tool == null && ripe(state)) {
            harvest(state, level, pos);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // With firstGrowingAge 1, as for hops and kiwi, an unseeded plant at age 0 cannot take
        // bone meal; ripe plants refuse it so the age never passes its top.
        return state.getValue(age(state)) >= firstGrowingAge && !ripe(state);
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Always true, so every bone meal used raises the age by exactly one.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(age(state), state.getValue(age(state)) + 1), UPDATE_ALL);
    }
}
