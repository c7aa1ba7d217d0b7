/*
 * Checks that the game starts with every mixin group merged: box data carries the addon's
 * extension interface, each host class declares a handler whose name ends in the expected
 * belrivik$ name, and WorkOutcomes reports itself available. The message on each assertion names
 * the group under test.
 */
package com.belrivik;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.cn.nsimu.simukraft.client.farmland.FarmlandBoxScreenOpener;
import client.cn.nsimu.simukraft.client.farmland.FarmlandCropScreen;

import com.belrivik.nsuk.FarmlandBoxDataExt;
import com.belrivik.nsuk.WorkOutcomes;

import common.cn.nsimu.simukraft.farmland.FarmCrop;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandFarmingService;
import common.cn.nsimu.simukraft.farmland.FarmlandWorkGeometry;

import java.util.Arrays;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class StartTest {
    /** Whether a mixin handler of that name was merged into the class. */
    private static boolean merged(Class<?> target, String handler) {
        // endsWith matches a handler whose merged name carries an added prefix; getDeclaredMethods
        // sees only methods declared on that class itself, not inherited ones.
        return Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().endsWith(handler));
    }

    @Test
    void modStartsWithEveryMixinGroupApplied() {
        // Starting the game first makes the mixins apply before any host class below is used.
        Game.server();
        // Only the type matters; the box position is arbitrary.
        assertInstanceOf(FarmlandBoxDataExt.class, new FarmlandBoxData(BlockPos.ZERO));
        assertTrue(merged(FarmCrop.class, "belrivik$seed"), "server");
        assertTrue(merged(FarmlandFarmingService.class, "belrivik$needsWaterWork"), "stages");
        assertTrue(merged(FarmlandFarmingService.class, "belrivik$trellisReach"), "reach");
        assertTrue(merged(FarmlandWorkGeometry.class, "belrivik$trellisStandAnchor"), "geometry");
        assertTrue(merged(FarmlandCropScreen.class, "belrivik$open"), "client");
        assertTrue(merged(FarmlandBoxScreenOpener.class, "belrivik$cropLine"), "opener");
        assertTrue(WorkOutcomes.available());
    }
}
