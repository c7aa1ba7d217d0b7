/*
 * Tests how the farming engine passes the till stage to a crop's work hooks or back to the host's
 * own rules. spec() builds a crop whose till hooks return supplied answers or throw, and whose
 * trough permission is fixed. during() pushes that spec as the current crop for one call and
 * always pops it again. Each test builds a one-cell-wide, four-deep dirt farm at its own x and
 * checks the engine's answer next to the host service's answer for the same cell.
 */
package com.belrivik;

import static com.belrivik.Game.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrivik.api.CropSpec;
import com.belrivik.api.CropWork;
import com.belrivik.api.CropWorkContext;
import com.belrivik.api.StageOutcome;
import com.belrivik.nsuk.CropContext;
import com.belrivik.nsuk.FarmlandFarmingEngine;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandFarmingService;
import common.cn.nsimu.simukraft.farmland.FarmlandWorkResult;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** How the engine hands each stage to the crop's work or back to the host. */
class EngineRulesTest {

    /** A crop whose till hooks give the supplied answers; trough cells allowed as asked. */
    private static CropSpec spec(Supplier<Boolean> needs, Supplier<StageOutcome> apply, boolean troughs) {
        // The work overrides only the till and trough hooks; every other stage keeps the CropWork
        // defaults.
        return new CropSpec("enginetest_crop", Items.WHEAT_SEEDS, Items.WHEAT_SEEDS, Blocks.WHEAT, null, "enginetest",
                null, new CropWork() {
                    @Override
                    public Boolean needsTill(CropWorkContext ctx, CropSpec spec) {
                        return needs.get();
                    }

                    @Override
                    public StageOutcome applyTill(CropWorkContext ctx, CropSpec spec) {
                        return apply.get();
                    }

                    @Override
                    public boolean allowWaterTroughCells(CropWorkContext ctx, CropSpec spec) {
                        return troughs;
                    }
                });
    }

    private static <T> T during(CropSpec spec, Supplier<T> call) {
        // The pop sits in finally so a throwing call cannot leave this spec as the current crop
        // for later tests.
        CropContext.push(spec);
        try {
            return call.get();
        } finally {
            CropContext.pop();
        }
    }

    @Test
    void noAnswerHandsTheStageBackToTheHost() {
        FarmlandBoxData box = Game.farm(1000, 1, 4, Blocks.DIRT, "wheat");
        BlockPos cell = new BlockPos(1000, 65, 0);
        CropSpec plain = spec(() -> null, () -> null, false);
        // A null from the crop's hook makes the engine answer null, which means "no decision".
        assertNull(during(plain, () -> FarmlandFarmingEngine.needsTill(level(), box, cell)));
        // With no decision from the crop, the host applies its own rule, and untilled dirt needs
        // tilling.
        assertTrue(during(plain, () -> FarmlandFarmingService.needsTillWork(level(), box, cell)), "the host's own rule");
    }

    @Test
    void troughRowsAreSkippedUnlessTheCropAllowsThem() {
        FarmlandBoxData box = Game.farm(1010, 1, 4, Blocks.DIRT, "wheat");
        // In this four-deep farm the cell at z = 3 is expected to be a water trough cell.
        BlockPos trough = new BlockPos(1010, 65, 3);
        // Even a crop that wants tilling gets FALSE there unless it allows trough cells.
        assertEquals(Boolean.FALSE, during(spec(() -> true, () -> null, false),
                () -> FarmlandFarmingEngine.needsTill(level(), box, trough)));
        assertEquals(Boolean.TRUE, during(spec(() -> true, () -> null, true),
                () -> FarmlandFarmingEngine.needsTill(level(), box, trough)));
    }

    @Test
    void aThrowingHookIsSkippedAndWaitingForMaterialIsWaitingForSeed() {
        FarmlandBoxData box = Game.farm(1020, 1, 4, Blocks.DIRT, "wheat");
        BlockPos cell = new BlockPos(1020, 65, 0);
        Supplier<StageOutcome> fails = () -> {
            throw new IllegalStateException("broken crop");
        };
        // A needsTill hook that throws is treated like no answer, so the engine returns null
        // instead of passing the exception on.
        assertNull(during(spec(() -> {
            throw new IllegalStateException("broken crop");
        }, () -> null, false), () -> FarmlandFarmingEngine.needsTill(level(), box, cell)));
        // A throwing applyTill skips the stage for this cell, and the host does not till in its
        // place.
        assertEquals(FarmlandWorkResult.SKIPPED, during(spec(() -> true, fails, false),
                () -> FarmlandFarmingService.applyTillWork(level(), box, cell)));
        assertTrue(level().getBlockState(cell.below()).is(Blocks.DIRT), "the host did not till either");
        // The crop's WAITING_MATERIAL is reported through the host's WAITING_SEED result.
        assertEquals(FarmlandWorkResult.WAITING_SEED, during(spec(() -> true, () -> StageOutcome.WAITING_MATERIAL, false),
                () -> FarmlandFarmingService.applyTillWork(level(), box, cell)));
    }
}
