/*
 * Turns the block under a crop into fully hydrated farmland (moisture 7). needsTill reports
 * whether that block still needs converting and, as a side effect, raises existing farmland to
 * moisture 7; applyTill does the conversion, tilling dirt-like blocks directly and otherwise
 * paying with one soil item from the work containers, into which the replaced block's drops go.
 * Both return false for a null or unloaded position.
 */
package com.belrivik.crop;

import com.belrivik.nsuk.WorkContainers;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FarmlandFillWork {
    private FarmlandFillWork() {
    }

    /**
     * Returns true only for a non-farmland block without a block entity, fluid or bedrock, which
     * includes air. Example: farmland at moisture 3 is set to 7 and the result is false.
     */
    public static boolean needsTill(ServerLevel level, BlockPos cropPos) {
        if (level == null || cropPos == null || !level.isLoaded(cropPos)) {
            return false;
        }
        BlockState soil = level.getBlockState(cropPos.below());
        if (soil.is(Blocks.FARMLAND)) {
            if (soil.getValue(FarmBlock.MOISTURE) < 7) {
                // UPDATE_ALL triggers a neighbour update and sends the change to clients.
                level.setBlock(cropPos.below(), Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7), Block.UPDATE_ALL);
            }
            return false;
        }
        return !soil.hasBlockEntity()
                && !soil.is(Blocks.BEDROCK)
                && soil.getFluidState().isEmpty();
    }

    /** 松散土壤直接耕成湿润耕地；其他可替换方块需从工序容器消耗一个土类物品，原方块掉落物存入容器。 */
    public static boolean applyTill(ServerLevel level, List<BlockPos> chests, BlockPos cropPos) {
        if (level == null || cropPos == null || !level.isLoaded(cropPos)) {
            return false;
        }
        BlockPos soilPos = cropPos.below();
        BlockState soil = level.getBlockState(soilPos);
        // Existing farmland counts as done; its moisture is left as it is here.
        if (soil.is(Blocks.FARMLAND)) {
            return true;
        }
        BlockState hydrated = Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7);
        // Loose soil costs no item and produces no drops.
        if (isLooseSoil(soil)) {
            level.setBlock(soilPos, hydrated, Block.UPDATE_ALL);
            return true;
        }
        if (soil.hasBlockEntity() || soil.is(Blocks.BEDROCK) || !soil.getFluidState().isEmpty()) {
            return false;
        }
        // The item is consumed before the old block is touched, so a failed consume leaves the
        // world unchanged.
        Item soilItem = findSoilItem(level, chests);
        if (soilItem == null || !WorkContainers.consume(level, chests, soilItem)) {
            return false;
        }
        if (!soil.isAir()) {
            // Drops are computed while the old block still stands, then deposited after it is
            // cleared; air has nothing to drop.
            var drops = Block.getDrops(soil, level, soilPos, level.getBlockEntity(soilPos));
            level.setBlock(soilPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            WorkContainers.deposit(level, chests, drops, soilPos);
        }
        level.setBlock(soilPos, hydrated, Block.UPDATE_ALL);
        return true;
    }

    public static Item findSoilItem(ServerLevel level, List<BlockPos> chests) {
        if (level == null || chests == null || chests.isEmpty()) {
            return null;
        }
        // List order sets priority: with both dirt and podzol available, dirt is picked.
        for (Item item : SOIL_ITEMS) {
            if (WorkContainers.has(level, chests, item)) {
                return item;
            }
        }
        return null;
    }

    private static final List<Item> SOIL_ITEMS = List.of(
            Items.DIRT,
            Items.GRASS_BLOCK,
            Items.COARSE_DIRT,
            Items.ROOTED_DIRT,
            Items.PODZOL,
            Items.MYCELIUM,
            Items.DIRT_PATH,
            Items.FARMLAND
    );

    /**
     * Farmland is not listed because applyTill handles it first.
     */
    private static boolean isLooseSoil(BlockState soil) {
        return soil.is(Blocks.DIRT)
                || soil.is(Blocks.GRASS_BLOCK)
                || soil.is(Blocks.COARSE_DIRT)
                || soil.is(Blocks.PODZOL)
                || soil.is(Blocks.ROOTED_DIRT)
                || soil.is(Blocks.MYCELIUM)
                || soil.is(Blocks.DIRT_PATH);
    }
}
