/*
 * Runs whole farming cycles for four support layouts through Game.farm and Game.work, each on its
 * own x range (400, 500, 600, 700) so that blocks left by one test never reach another. Each test
 * waits for produce in the chest or for a block to appear, then checks by position the blocks the
 * box left behind. Two tests hold back an input to show the box stalls without it, then put it
 * into the empty chest slot and show the work resumes.
 */
package com.belrivik;

import static com.belrivik.Game.block;
import static com.belrivik.Game.chest;
import static com.belrivik.Game.item;
import static com.belrivik.Game.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrivik.testmod.TestCrops;
import com.belrivik.testmod.TrellisPost;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** Trellis, lattice, vine-stack and canopy crops worked over 3 x 3 plots while the host ticks the box. */
class LayoutTest {
    private static BlockState at(int x, int y, int z) {
        return level().getBlockState(new BlockPos(x, y, z));
    }

    @Test
    void trellisStandsWaxedCornerPostsGrowsVinesAndHarvestsRipeFruit() {
        // The plot covers x 400..402, z 0..2 with crop cells at y 65.
        FarmlandBoxData box = Game.farm(400, 3, 3, Blocks.DIRT, "testcrops_grape",
                new ItemStack(item("testcrops:trellis"), 20), new ItemStack(item("testcrops:grape_seeds"), 20),
                new ItemStack(Items.BONE_MEAL, 64));
        assertTrue(Game.work(box, 600, () -> chest(box).countItem(item("testcrops:grapes")) > 0));
        // (400, 0) and (402, 2) are opposite corners of the plot, and each holds a waxed post
        // three blocks high, y 65..67.
        for (int y = 65; y <= 67; y++) {
            assertTrue(at(400, y, 0).getValue(TrellisPost.WAXED));
            assertTrue(at(402, y, 2).getValue(TrellisPost.WAXED));
        }
        assertTrue(at(401, 68, 1).is(block("testcrops:grape_vine")), "vine on the beam");
        assertTrue(at(401, 67, 1).is(block("testcrops:grape_vine")), "vine in a hang slot");
        // Grape vines have resetAge 0 in TestCrops, so a harvested fruit block goes back to age 0.
        assertEquals(0, at(401, 67, 0).getValue(BlockStateProperties.AGE_3), "harvested fruit is reset");
    }

    @Test
    void latticeFramesTheRowsBesideTheAisleSeedsThemAndHarvestsByHand() {
        // Kiwi has no harvest tool, so ripe fruit is taken with an empty hand through
        // useWithoutItem.
        FarmlandBoxData box = Game.farm(500, 3, 3, Blocks.DIRT, "testcrops_kiwi",
                new ItemStack(item("testcrops:kiwi_lattice"), 6), new ItemStack(item("testcrops:kiwi_seeds"), 8),
                new ItemStack(Items.BONE_MEAL, 64));
        assertTrue(Game.work(box, 600, () -> chest(box).countItem(item("testcrops:kiwi")) > 0));
        for (int x = 500; x <= 502; x++) {
            assertTrue(at(x, 65, 0).is(block("testcrops:kiwi_lattice")));
            // An age of at least 1 shows seeds were used, since seeding is what moves a
            // FruitingPlant from age 0 to 1.
            assertTrue(at(x, 65, 2).getValue(BlockStateProperties.AGE_3) >= 1, "seeded");
            assertTrue(at(x, 65, 1).isAir(), "aisle");
        }
    }

    @Test
    void vineStackRaisesTwoBlockStemsCorrectsTheVarietyAndHarvestsTheTop() {
        // Slot 1 is left empty for the seeds added later; the stems go in slot 0 and bone meal in
        // slot 2.
        FarmlandBoxData box = Game.farm(600, 3, 3, Blocks.DIRT, "testcrops_hop",
                new ItemStack(item("testcrops:hop_stem"), 18), ItemStack.EMPTY, new ItemStack(Items.BONE_MEAL, 64));
        assertTrue(Game.work(box, 300, () -> at(602, 66, 2).is(block("testcrops:hop_stem"))));
        // Hop stems start growing only from age 1, so without seeds bone meal cannot raise the top
        // from age 0 and this wait must run out.
        assertFalse(Game.work(box, 100, () -> at(601, 66, 1).getValue(BlockStateProperties.AGE_4) >= 1), "no seeds");
        chest(box).setItem(1, new ItemStack(item("testcrops:hop_seeds"), 12));
        assertTrue(Game.work(box, 600, () -> chest(box).countItem(item("testcrops:hops")) > 0));
        assertTrue(at(601, 65, 1).is(block("testcrops:hop_stem")));
        // GOLD differs from GREEN, the first value of the property, which is what a hop stem
        // placed in its default state carries.
        assertEquals(TestCrops.Variety.GOLD, at(601, 66, 1).getValue(TestCrops.VARIETY));
        assertTrue(at(601, 66, 1).getValue(BlockStateProperties.AGE_4) >= 1, "seeded top");
    }

    @Test
    void canopyRoofsThePlotSeedsTheCornerPostsAndHarvestsIntoTheChest() {
        // Only two stacks are given, so slot 2 stays empty until bone meal is put there.
        FarmlandBoxData box = Game.farm(700, 3, 3, Blocks.DIRT, "testcrops_passion",
                new ItemStack(item("testcrops:canopy_frame"), 17), new ItemStack(item("testcrops:passion_seeds"), 4));
        assertTrue(Game.work(box, 200, () -> at(700, 66, 0).is(block("testcrops:passion_vine"))));
        // FruitingPlant grows only by bone meal, so with none in the chest no fruit can ripen
        // within 100 ticks.
        assertFalse(Game.work(box, 100, () -> chest(box).countItem(item("testcrops:passion_fruit")) > 0), "no bone meal");
        chest(box).setItem(2, new ItemStack(Items.BONE_MEAL, 64));
        assertTrue(Game.work(box, 600, () -> chest(box).countItem(item("testcrops:passion_fruit")) > 0));
        // Fewer than the 64 put in shows the box took bone meal from this chest.
        assertTrue(chest(box).countItem(Items.BONE_MEAL) < 64, "bone meal taken from the chest");
        assertTrue(at(701, 68, 1).is(block("testcrops:canopy_frame")), "roof");
        assertTrue(at(700, 66, 0).is(block("testcrops:passion_vine")), "seed replaced the lower post");
        assertTrue(at(700, 67, 0).is(block("testcrops:canopy_frame")), "upper post");
        // The centre cell gets no post; it appears only at the corners and in the roof at y 68.
        assertFalse(at(701, 66, 1).is(block("testcrops:canopy_frame")));
    }
}
