/*
 * Checks how the host's reach rule treats a citizen who cannot walk to trellis work. One test
 * drives tickBox with a runtime bound to a walled-in citizen and counts ticks until it moves; the
 * other calls workAnchorFor and isCloseEnoughToWork directly, with the grape crop pushed onto
 * CropContext. The citizens stand at x 820 and 860, far from the work at x 800 and 840, so only a
 * teleport can bring them close.
 */
package com.belrivik;

import static com.belrivik.Game.item;
import static com.belrivik.Game.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrivik.api.CropRegistry;
import com.belrivik.nsuk.CropContext;

import common.cn.nsimu.simukraft.citizen.CitizenData;
import common.cn.nsimu.simukraft.entity.CitizenEntity;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxManager;
import common.cn.nsimu.simukraft.farmland.FarmlandFarmingService;
import common.cn.nsimu.simukraft.farmland.FarmlandWorkGeometry;
import common.cn.nsimu.simukraft.farmland.FarmlandWorkPhase;
import common.cn.nsimu.simukraft.farmland.FarmlandWorkTarget;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** A trellis farmer who cannot walk to the work is teleported to it once the grace has passed. */
class ReachTest {
    /** A citizen walled in at (x, 65, z), so that it cannot walk anywhere. */
    private static CitizenEntity stuckFarmer(int x, int z) {
        ServerLevel level = level();
        // Stone fills the eight cells around the citizen, two blocks high; the y loop's condition
        // skips the centre column, so the citizen's own cell stays open.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int y = 65; y <= 66 && (dx != 0 || dz != 0); y++) {
                    level.setBlock(new BlockPos(x + dx, y, z + dz), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
        CitizenEntity entity = new CitizenEntity(level, new CitizenData(UUID.randomUUID(), "Ann"));
        // The 0.5 offsets put the citizen in the middle of the walled cell.
        entity.setPos(x + 0.5, 65, z + 0.5);
        level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void stuckTrellisFarmerIsTeleportedAfterTheGrace() {
        FarmlandBoxData box = Game.farm(800, 3, 3, Blocks.DIRT, "testcrops_grape",
                new ItemStack(item("testcrops:trellis"), 20), new ItemStack(item("testcrops:grape_seeds"), 20));
        ServerLevel level = level();
        CitizenEntity entity = stuckFarmer(820, 20);
        // Unlike BoxRuntime.unattended, this runtime ties the box's work to this citizen, so the
        // reach rule applies to it.
        var runtime = new FarmlandFarmingService.BoxRuntime(entity.data(), entity);
        Vec3 start = entity.position();
        int ticks = 0;
        // Stops on the first tick the citizen's position changes, or after 100 ticks if it never
        // moves.
        while (entity.position().equals(start) && ticks < 100) {
            FarmlandFarmingService.tickBox(level, FarmlandBoxManager.get(level), box, runtime, level.getGameTime());
            Game.server().tickServer();
            ticks++;
        }
        // Forty ticks of grace pass without a move; the teleport comes on tick 41.
        assertEquals(41, ticks, "teleported on the first tick after the 40-tick grace");
        // 5.76 is 2.4 squared, so the citizen must end within 2.4 blocks of the centre of the
        // plot's first cell.
        assertTrue(entity.position().distanceToSqr(Vec3.atCenterOf(new BlockPos(800, 65, 0))) <= 5.76);
    }

    @Test
    void theGraceStartsAgainForANewTargetAndTheStandAnchorIsWithinReach() {
        ServerLevel level = level();
        BlockPos box = new BlockPos(840, 65, 0);
        BlockPos first = new BlockPos(842, 65, 0);
        BlockPos second = new BlockPos(844, 65, 0);
        CitizenEntity entity = stuckFarmer(860, 20);
        // No farm is built here, so this stone strip at z 1, y 64, next to both targets, is the
        // only ground near them.
        for (int x = 839; x <= 845; x++) {
            level.setBlock(new BlockPos(x, 64, 1), Blocks.STONE.defaultBlockState(), 3);
        }
        // The pop sits in finally so that a failed assertion never leaves the grape crop pushed
        // for later tests.
        CropContext.push(CropRegistry.byId("testcrops_grape"));
        try {
            Vec3 stand = FarmlandWorkGeometry.workAnchorFor(level, box, first);
            // The anchor must lie within 2.4 blocks of the target's centre yet not at the target's
            // own bottom centre, so the farmer stands beside the cell rather than on it.
            assertTrue(stand.distanceToSqr(Vec3.atCenterOf(first)) <= 5.76 && !stand.equals(Vec3.atBottomCenterOf(first)));
            // Forty-one checks, one server tick apart, outlast the 40-tick grace on the first
            // target; their results are not needed.
            for (int i = 0; i <= 40; i++) {
                FarmlandFarmingService.isCloseEnoughToWork(level, box, entity.data(), entity,
                        new FarmlandWorkTarget(FarmlandWorkPhase.PLANT, first));
                Game.server().tickServer();
            }
            // Puts the citizen back in its walled cell, wherever the checks above left it.
            entity.setPos(860.5, 65, 20.5);
            // Fifteen ticks are well short of a fresh 40-tick grace.
            for (int i = 0; i < 15; i++) {
                Game.server().tickServer();
            }
            // Asking about a different cell starts the grace again, so the citizen is neither
            // teleported nor counted as close.
            assertFalse(FarmlandFarmingService.isCloseEnoughToWork(level, box, entity.data(), entity,
                    new FarmlandWorkTarget(FarmlandWorkPhase.PLANT, second)), "no teleport before the new grace");
        } finally {
            CropContext.pop();
        }
    }
}
