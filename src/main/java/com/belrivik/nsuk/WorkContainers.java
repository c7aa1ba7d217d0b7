/*
 * Wraps the host's WorkContainerService to check, consume, insert and deposit items across a list
 * of container positions. Invalid arguments and any Throwable from the service become a neutral
 * result (false, or the stack handed back unchanged) instead of propagating. deposit falls back to
 * popping each non-empty drop at fallbackPos when no containers are given or the service call
 * throws.
 */
package com.belrivik.nsuk;

import com.belrivik.BelriVik;

import common.cn.nsimu.simukraft.material.WorkContainerService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class WorkContainers {

    /**
     * Static and set on the first failed deposit, so the warning is logged once while this class
     * is loaded, not on every failure.
     */
    private static volatile boolean depositWarned;

    private WorkContainers() {
    }

    public static boolean has(ServerLevel level, List<BlockPos> containers, Item item) {
        // Air counts as no item, so asking about it returns false without calling the service.
        if (level == null || containers == null || containers.isEmpty() || item == null || item == Items.AIR) {
            return false;
        }
        try {
            return WorkContainerService.hasItem(level, containers, item);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean consume(ServerLevel level, List<BlockPos> containers, Item item) {
        if (level == null || containers == null || containers.isEmpty() || item == null || item == Items.AIR) {
            return false;
        }
        try {
            return WorkContainerService.consumeItem(level, containers, item);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns whatever could not be stored; a null stack comes back as ItemStack.EMPTY, and an
     * empty stack comes back as is.
     */
    public static ItemStack insert(ServerLevel level, List<BlockPos> containers, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return stack == null ? ItemStack.EMPTY : stack;
        }
        if (level == null || containers == null || containers.isEmpty()) {
            return stack;
        }
        try {
            ItemStack remainder = WorkContainerService.insertIntoAny(level, containers, stack);
            // A null remainder from the service is taken to mean everything fit.
            return remainder == null ? ItemStack.EMPTY : remainder;
        } catch (Throwable ignored) {
            // On failure the whole stack is returned so the caller still holds the items.
            return stack;
        }
    }

    public static void deposit(ServerLevel level, List<BlockPos> containers, List<ItemStack> drops, BlockPos fallbackPos) {
        if (level == null || drops == null || drops.isEmpty()) {
            return;
        }
        if (containers != null && !containers.isEmpty()) {
            try {
                WorkContainerService.depositDropsOrDrop(level, containers, drops, fallbackPos);
                // Returning here skips the local drop loop, so a successful service call never
                // drops the items a second time.
                return;
            } catch (Throwable throwable) {
                if (!depositWarned) {
                    depositWarned = true;
                    BelriVik.LOGGER.warn("[belrivik] 宿主箱子接口不可用，产物改为掉落在原地", throwable);
                }
            }
        }
        // With no container path and no fallback position, nothing is dropped.
        if (fallbackPos == null) {
            return;
        }
        for (ItemStack drop : drops) {
            if (drop != null && !drop.isEmpty()) {
                Block.popResource(level, fallbackPos, drop);
            }
        }
    }
}
