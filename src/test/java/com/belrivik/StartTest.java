package com.belrivik;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrivik.nsuk.FarmlandBoxDataExt;
import com.belrivik.nsuk.WorkOutcomes;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void modStartsWithEveryMixinGroupApplied() {
        Game.server();
        assertInstanceOf(FarmlandBoxDataExt.class, new FarmlandBoxData(BlockPos.ZERO));
        assertTrue(WorkOutcomes.available());
    }
}
