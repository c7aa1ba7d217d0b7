/*
 * Calls TrellisCropWork directly against small plots built by Game.farm, each test on its own x
 * range from 900. Calls that read the current box run between BoxContext.push and pop, as during a
 * box tick, with pop in finally so a failed assertion never leaves a box pushed for the next test.
 * crop resolves ids through CropCatalog and throws when an id is unknown.
 */
package com.belrivik;

import static com.belrivik.Game.block;
import static com.belrivik.Game.item;
import static com.belrivik.Game.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrivik.crop.BoxContext;
import com.belrivik.crop.CropCatalog;
import com.belrivik.crop.ResolvedCrop;
import com.belrivik.crop.TrellisCropWork;
import com.belrivik.testmod.TrellisPost;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** The rules trellis and lattice work rests on, with the box pushed as during its tick. */
class TrellisRulesTest {
    private static ResolvedCrop crop(String id) {
        return CropCatalog.resolve(id).orElseThrow();
    }

    private static BlockState at(BlockPos pos) {
        return level().getBlockState(pos);
    }

    @Test
    void cornersGetWaxedPostsAndOtherCellsUnwaxedBeams() {
        // The plot covers x 900..902, z 0..2, and the chest holds 8 trellis items.
        FarmlandBoxData box = Game.farm(900, 3, 3, Blocks.DIRT, "testcrops_grape", new ItemStack(item("testcrops:trellis"), 8));
        // These adjacent chests are what applyPlant draws trellis items from.
        List<BlockPos> chests = FarmlandBoxService.resolveAdjacentChests(level(), box.boxPos());
        BoxContext.push(box);
        try {
            // (902, 65, 2) is the plot's far corner; (901, 65, 2) lies on its south edge but is
            // not a corner.
            assertTrue(TrellisCropWork.applyPlant(level(), crop("testcrops_grape"), chests, new BlockPos(902, 65, 2)));
            assertTrue(TrellisCropWork.applyPlant(level(), crop("testcrops_grape"), chests, new BlockPos(901, 65, 2)));
        } finally {
            BoxContext.pop();
        }
        assertTrue(at(new BlockPos(902, 65, 2)).getValue(TrellisPost.WAXED));
        // Above the edge cell, at y 68, the beam runs east-west and is left unwaxed.
        assertEquals(TrellisPost.Type.EAST_WEST, at(new BlockPos(901, 68, 2)).getValue(TrellisPost.TYPE));
        assertFalse(at(new BlockPos(901, 68, 2)).getValue(TrellisPost.WAXED));
    }

    @Test
    void troughRowsAndLatticeAislesAreLeftOut() {
        // A 2 by 4 plot, x 920..921 and z 0..3, with an empty chest.
        FarmlandBoxData box = Game.farm(920, 2, 4, Blocks.DIRT, "testcrops_kiwi");
        BoxContext.push(box);
        try {
            // Row z 0 takes a kiwi lattice, row z 1 is the lattice aisle, row z 3 is a hop trough,
            // and row z 2 still needs planting for hops.
            assertTrue(TrellisCropWork.needsPlant(level(), crop("testcrops_kiwi"), new BlockPos(920, 65, 0)));
            assertFalse(TrellisCropWork.needsPlant(level(), crop("testcrops_kiwi"), new BlockPos(920, 65, 1)), "aisle");
            assertFalse(TrellisCropWork.needsPlant(level(), crop("testcrops_hop"), new BlockPos(920, 65, 3)), "trough");
            assertTrue(TrellisCropWork.needsPlant(level(), crop("testcrops_hop"), new BlockPos(920, 65, 2)));
            // With no chests, the diagnosis is expected to count 8 cells (2 by 4), with 2 in the
            // trough row and 2 in the aisle row.
            assertTrue(TrellisCropWork.diagnoseLattice(level(), crop("testcrops_kiwi"), box.plot(), box.boxPos(), List.of())
                    .contains("田格=8 水槽=2 过道=2"));
        } finally {
            BoxContext.pop();
        }
    }

    @Test
    void settleFrameRefreshesTheShapeOfWaxedPosts() {
        FarmlandBoxData box = Game.farm(930, 2, 2, Blocks.DIRT, "testcrops_grape");
        BlockState post = block("testcrops:trellis").defaultBlockState().setValue(TrellisPost.WAXED, true);
        // BOTTOM is set false although the block below is dirt; placing a block runs updateShape
        // only on its neighbours, so the stale value stays.
        level().setBlock(new BlockPos(930, 65, 0), post.setValue(TrellisPost.BOTTOM, false), 3);
        // One post is changed: updateShape gives BOTTOM = true because dirt is not a trellis.
        assertEquals(1, TrellisCropWork.settleFrame(level(), crop("testcrops_grape"), box.plot()));
        assertTrue(at(new BlockPos(930, 65, 0)).getValue(TrellisPost.BOTTOM));
        // The same post counts for nothing when the crop is kiwi.
        assertEquals(0, TrellisCropWork.settleFrame(level(), crop("testcrops_kiwi"), box.plot()), "trellis crops only");
    }

    @Test
    void vinesAreNeverPlantedOnAWaxedPost() {
        FarmlandBoxData box = Game.farm(940, 3, 3, Blocks.DIRT, "testcrops_grape");
        // The centre cell: vines at y 66 and 67, and a post placed at y 68 above them.
        BlockPos cell = new BlockPos(941, 65, 1);
        level().setBlock(cell.above(1), block("testcrops:grape_vine").defaultBlockState(), 3);
        level().setBlock(cell.above(2), block("testcrops:grape_vine").defaultBlockState(), 3);
        BlockState post = block("testcrops:trellis").defaultBlockState();
        BoxContext.push(box);
        try {
            // The same post, waxed and then not, is the only change between the two checks.
            level().setBlock(cell.above(3), post.setValue(TrellisPost.WAXED, true), 3);
            assertFalse(TrellisCropWork.needsPlant(level(), crop("testcrops_grape"), cell));
            level().setBlock(cell.above(3), post, 3);
            assertTrue(TrellisCropWork.needsPlant(level(), crop("testcrops_grape"), cell));
        } finally {
            BoxContext.pop();
        }
    }

    @Test
    void theFrameIsBuiltWithoutSeedsAndThenTheBoxWaitsForSeeds() {
        // 17 trellis items and no seeds.
        FarmlandBoxData box = Game.farm(960, 3, 3, Blocks.DIRT, "testcrops_grape", new ItemStack(item("testcrops:trellis"), 17));
        // A trellis block over the centre cell at y 68 shows the frame was built without any
        // seeds.
        assertTrue(Game.work(box, 40, () -> at(new BlockPos(961, 68, 1)).is(block("testcrops:trellis"))));
        // The condition is always false, so all 20 ticks run.
        Game.work(box, 20, () -> false);
        // The chest ends with none of the 17 trellis items; all went into the frame.
        assertEquals(0, Game.chest(box).countItem(item("testcrops:trellis")));
        // The status is passed as the failure message, so a failing run shows what the box
        // reported instead.
        assertTrue(box.status().contains("gui.simukraft.farmland.status.missing_seed"), box.status());
    }
}
