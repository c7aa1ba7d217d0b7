// Stand-in for SimuKraft 2.3.x common.cn.nsimu.simukraft.material.WorkContainerService: a farmer's use of the chests
// beside a box.
package common.cn.nsimu.simukraft.material;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class WorkContainerService {
    private WorkContainerService() {
    }

    private static List<Container> containers(ServerLevel level, List<BlockPos> positions) {
        List<Container> out = new ArrayList<>();
        for (BlockPos pos : positions) {
            if (level.getBlockEntity(pos) instanceof Container container) {
                out.add(container);
            }
        }
        return out;
    }

    public static boolean hasItem(ServerLevel level, List<BlockPos> chests, Item item) {
        for (Container c : containers(level, chests)) {
            if (c.countItem(item) > 0) {
                return true;
            }
        }
        return false;
    }

    /** Takes one of the item; false when no chest holds it. */
    public static boolean consumeItem(ServerLevel level, List<BlockPos> chests, Item item) {
        for (Container c : containers(level, chests)) {
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack stack = c.getItem(i);
                if (!stack.isEmpty() && stack.is(item)) {
                    stack.shrink(1);
                    c.setItem(i, stack);
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores what fits, topping up stacks of the same item first; gives back what did not fit. */
    public static ItemStack insertIntoAny(ServerLevel level, List<BlockPos> chests, ItemStack stack) {
        ItemStack rest = stack.copy();
        for (Container c : containers(level, chests)) {
            for (int i = 0; i < c.getContainerSize() && !rest.isEmpty(); i++) {
                ItemStack slot = c.getItem(i);
                if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, rest)) {
                    int moved = Math.min(rest.getCount(), slot.getMaxStackSize() - slot.getCount());
                    slot.grow(moved);
                    rest.shrink(moved);
                }
            }
            for (int i = 0; i < c.getContainerSize() && !rest.isEmpty(); i++) {
                if (c.getItem(i).isEmpty()) {
                    c.setItem(i, rest.split(rest.getMaxStackSize()));
                }
            }
        }
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    /** Stores the drops; what finds no room is dropped at the fallback position. */
    public static void depositDropsOrDrop(ServerLevel level, List<BlockPos> chests, List<ItemStack> drops, BlockPos fallback) {
        for (ItemStack drop : drops) {
            ItemStack rest = insertIntoAny(level, chests, drop);
            if (!rest.isEmpty()) {
                Block.popResource(level, fallback, rest);
            }
        }
    }
}
