/*
 * Runs API crops through the host's box ticking. Game.farm lays out a dirt or sand farm with a
 * stocked chest, and Game.work ticks the box until a condition holds or the given budget runs out.
 * The tests check the whole cycle: discovered crops are tilled, planted, harvested into the chest
 * and replanted. A JSON crop turns the ground into its own soil, and a plain spec registered at
 * runtime is farmed with the host's usual steps. Missing dirt or soil makes the box wait with a
 * status key.
 */
package com.belrivik;

import static com.belrivik.Game.block;
import static com.belrivik.Game.chest;
import static com.belrivik.Game.item;
import static com.belrivik.Game.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrivik.api.CropRegistry;
import com.belrivik.api.CropSpec;
import com.belrivik.api.FarmlandCropWork;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Farming API crops while the host ticks the box: discovered, JSON on custom soil, and plain specs. */
class FarmingTest {
    @Test
    void discoveryRegistersCropBlocksAndSkipsSaplingsAndStems() {
        Game.server();
        // Tomatoes come from block discovery, not a JSON file, and are farmed by the shared
        // FarmlandCropWork.
        CropSpec tomatoes = CropRegistry.byId("testcrops_tomatoes");
        assertSame(FarmlandCropWork.INSTANCE, tomatoes.work());
        assertSame(item("testcrops:tomato_seeds"), tomatoes.seed());
        // Saplings and stem blocks are left out of discovery, so no crop is registered for them.
        assertNull(CropRegistry.byId("testcrops_tea_sapling"));
        assertNull(CropRegistry.byId("testcrops_melon_vine"));
    }

    @Test
    void discoveredCropIsTilledPlantedHarvestedIntoTheChestAndReplanted() {
        // Thirty-two bone meal speeds growth enough for a harvest within the 400-step budget.
        FarmlandBoxData box = Game.farm(100, 2, 1, Blocks.DIRT, "testcrops_tomatoes",
                new ItemStack(item("testcrops:tomato_seeds"), 2), new ItemStack(Items.BONE_MEAL, 32));
        assertTrue(Game.work(box, 400, () -> chest(box).countItem(item("testcrops:tomato")) > 0));
        for (BlockPos cell : new BlockPos[] {new BlockPos(100, 65, 0), new BlockPos(101, 65, 0)}) {
            assertTrue(level().getBlockState(cell.below()).is(Blocks.FARMLAND));
            // Both cells hold the crop again after harvest, with farmland still under them.
            assertTrue(level().getBlockState(cell).is(block("testcrops:tomatoes")), "replanted as it was harvested");
        }
    }

    @Test
    void jsonCropTurnsTheGroundIntoItsSoilAndIsHarvestedAndReplanted() {
        // Two bog soil items cover the two cells of this farm.
        FarmlandBoxData box = Game.farm(200, 2, 1, Blocks.DIRT, "testcrops_cranberry",
                new ItemStack(item("testcrops:bog_soil"), 2), new ItemStack(item("testcrops:cranberry_seeds"), 4),
                new ItemStack(Items.BONE_MEAL, 32));
        assertTrue(Game.work(box, 400, () -> chest(box).countItem(item("testcrops:cranberry")) > 0));
        BlockPos cell = new BlockPos(200, 65, 0);
        // The dirt under the crop was replaced with the crop's own soil block.
        assertTrue(level().getBlockState(cell.below()).is(block("testcrops:bog_soil")));
        assertTrue(level().getBlockState(cell).is(block("testcrops:cranberries")));
    }

    @Test
    void plainSpecIsFarmedByTheHostWithTheSpecsSeedAndPlant() {
        // Seed and item are the same rice_seeds, and the harvest later yields rice_grain from the
        // rice block.
        CropRegistry.register(CropSpec.of("testcrops", "rice", item("testcrops:rice_seeds"),
                item("testcrops:rice_seeds"), block("testcrops:rice"), null));
        FarmlandBoxData box = Game.farm(300, 1, 1, Blocks.DIRT, "testcrops_rice",
                new ItemStack(item("testcrops:rice_seeds"), 2), new ItemStack(Items.BONE_MEAL, 32));
        BlockPos cell = new BlockPos(300, 65, 0);
        // Planting is checked within 20 steps before the longer wait for a harvest.
        assertTrue(Game.work(box, 20, () -> level().getBlockState(cell).is(block("testcrops:rice"))));
        assertTrue(level().getBlockState(cell.below()).is(Blocks.FARMLAND));
        assertTrue(Game.work(box, 400, () -> chest(box).countItem(item("testcrops:rice_grain")) > 0));
    }

    @Test
    void fillFarmlandMakesFarmlandFromADirtItemAndCustomSoilWaitsForItsSoil() {
        // On sand the single dirt item from the chest is used to make farmland, leaving no dirt in
        // the chest.
        FarmlandBoxData pepper = Game.farm(320, 1, 1, Blocks.SAND, "testcrops_pepper",
                new ItemStack(Items.DIRT), new ItemStack(item("testcrops:pepper_seeds")));
        assertTrue(Game.work(pepper, 10, () -> level().getBlockState(new BlockPos(320, 65, 0)).is(block("testcrops:peppers"))));
        assertTrue(level().getBlockState(new BlockPos(320, 64, 0)).is(Blocks.FARMLAND));
        assertEquals(0, chest(pepper).countItem(Items.DIRT));
        // This cranberry chest has seeds but no bog soil, so the custom soil cannot be laid.
        FarmlandBoxData cranberry = Game.farm(330, 1, 1, Blocks.DIRT, "testcrops_cranberry",
                new ItemStack(item("testcrops:cranberry_seeds")));
        // The condition is always false, so all three steps run; only the box's status is checked
        // afterwards.
        Game.work(cranberry, 3, () -> false);
        assertTrue(cranberry.status().contains("gui.belrivik.waiting_soil"), cranberry.status());
    }
}
