/*
 * Runs the public API the way an addon would, against a running game set up through the Game
 * helpers, with test crops from a testcrops namespace. Each test builds its own boxes or
 * registrations and asserts on world state or registry answers.
 */
package com.belrivik;

import static com.belrivik.Game.block;
import static com.belrivik.Game.item;
import static com.belrivik.Game.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrivik.api.BoxView;
import com.belrivik.api.Boxes;
import com.belrivik.api.BuiltinCrops;
import com.belrivik.api.CropRegistry;
import com.belrivik.api.CropSpec;
import com.belrivik.api.CropWork;
import com.belrivik.api.CropWorkContext;
import com.belrivik.api.StageOutcome;
import com.belrivik.crop.CropAge;
import com.belrivik.nsuk.CropBridges;
import com.xiaolianganmuchen.letsdocropaddons.crop.CropCatalog;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** What addon code calls, with the mod loaded. */
class ApiTest {
    /**
     * An addon's CropWork frames each tick with Boxes.push and Boxes.pop, reports that sand needs
     * no tilling, and tills by turning the soil under the crop into sand; the test checks that the
     * box pushed at tick start is what applyTill sees.
     */
    @Test
    void anAddonsOwnCropWorkTakesOverTillingAndSeesItsBox() {
        List<BoxView> seen = new ArrayList<>();
        CropWork sanding = new CropWork() {
            @Override
            public void onTickStart(CropWorkContext ctx, CropSpec spec) {
                Boxes.push(ctx.data());
            }

            @Override
            public void onTickEnd(CropWorkContext ctx, CropSpec spec) {
                Boxes.pop();
            }

            @Override
            public Boolean needsTill(CropWorkContext ctx, CropSpec spec) {
                return !ctx.soil().is(Blocks.SAND);
            }

            @Override
            public StageOutcome applyTill(CropWorkContext ctx, CropSpec spec) {
                seen.add(Boxes.current().orElseThrow());
                // Flag 3 is the usual neighbour-update plus client-update combination.
                ctx.level().setBlock(ctx.cropPos().below(), Blocks.SAND.defaultBlockState(), 3);
                return StageOutcome.PROCESSED;
            }
        };
        Item seeds = item("testcrops:wild_rice_seeds");
        CropRegistry.register(new CropSpec("testcrops_wild_rice", seeds, seeds, block("testcrops:wild_rice"), null,
                "testcrops", null, sanding));
        FarmlandBoxData box = Game.farm(1300, 2, 1, Blocks.DIRT, "testcrops_wild_rice");
        // Passes once the block at 1301,64,0 has turned to sand, which only applyTill does.
        assertTrue(Game.work(box, 5, () -> level().getBlockState(new BlockPos(1301, 64, 0)).is(Blocks.SAND)));
        assertEquals(box.boxPos(), seen.get(0).boxPos());
        assertEquals("testcrops_wild_rice", seen.get(0).cropId());
        // An empty current box after the work shows onTickEnd popped what onTickStart pushed.
        assertTrue(Boxes.current().isEmpty(), "popped after the tick");
        BoxView view = Boxes.all(level()).stream().filter(v -> v.boxPos().equals(box.boxPos())).findFirst().orElseThrow();
        // The box's chests are the single block north of its position.
        assertEquals(List.of(box.boxPos().north()), view.chests(level()));
    }

    /**
     * A second spec for an id already registered is ignored, lookups by seed return the first
     * spec, and resolveId trims its input and maps a short name to the prefixed id, while an
     * unknown name comes back unchanged.
     */
    @Test
    void registryKeepsTheFirstSpecForAnIdAndResolvesShortNames() {
        Game.server();
        CropSpec first = CropRegistry.byId("testcrops_cranberry");
        CropRegistry.registerAll(List.of(CropSpec.of("testcrops", "cranberry", Items.DIRT, Items.DIRT, Blocks.DIRT, null)));
        assertSame(first, CropRegistry.byId("testcrops_cranberry"));
        assertSame(first, CropRegistry.bySeed(item("testcrops:cranberry_seeds")));
        assertEquals("testcrops_cranberry", CropRegistry.resolveId(" cranberry "));
        assertEquals("nosuchcrop", CropRegistry.resolveId("nosuchcrop"));
        assertFalse(CropRegistry.isRegistered("nosuchcrop"));
        // kiwi has no name key of its own, so its display name is its seed's item key.
        assertEquals("item.testcrops.kiwi_seeds", CropRegistry.byId("testcrops_kiwi").displayNameKey());
        // A spec built with null as its last argument reports CropWork.PLAIN from workOrDefault.
        assertSame(CropWork.PLAIN, CropSpec.of("a", "b", Items.DIRT, Items.DIRT, Blocks.DIRT, null).workOrDefault());
    }

    /**
     * CropAge reads whichever age property a block has: grape_vine's AGE_3 starts below max and is
     * 3 steps from mature, wheat's age 7 is max, and a reset gives age 0.
     */
    @Test
    void cropAgeReadsAnyAgeProperty() {
        BlockState grape = block("testcrops:grape_vine").defaultBlockState();
        assertFalse(CropAge.isMaxAge(grape));
        assertTrue(CropAge.isMaxAge(grape.setValue(BlockStateProperties.AGE_3, 3)));
        assertEquals(3, CropAge.ageGapToMature(grape));
        BlockState wheat = ((CropBlock) Blocks.WHEAT).getStateForAge(7);
        assertTrue(CropAge.isMaxAge(wheat));
        assertEquals(0, CropAge.ageOf(CropAge.resetToMinAge(wheat)));
        assertFalse(CropAge.hasAge(Blocks.DIRT.defaultBlockState()));
        // The trellis block has a distance property, which ageOf does not treat as an age, so it
        // returns -1.
        assertEquals(-1, CropAge.ageOf(block("testcrops:trellis").defaultBlockState()), "distance is not an age");
    }

    /**
     * Entries added to the other addon's catalog show up in the bridge under that addon's mod id,
     * except one whose id testcrops has already registered.
     */
    @Test
    void bridgesMirrorAnotherAddonsCatalogLessRegisteredCrops() {
        Game.server();
        CropCatalog.add(new CropCatalog.Entry("bridgetest_melon", Items.BEETROOT_SEEDS, ""));
        CropCatalog.add(new CropCatalog.Entry("testcrops_cranberry", Items.WHEAT_SEEDS, "testcrops"));
        CropBridges.Catalog catalog = CropBridges.catalogs().stream()
                .filter(c -> c.modId().equals("letsdocropaddons")).findFirst().orElseThrow();
        assertTrue(catalog.entries().contains(new CropBridges.Entry("bridgetest_melon", Items.BEETROOT_SEEDS, "letsdocropaddons")));
        assertTrue(catalog.entries().stream().noneMatch(e -> e.id().equals("testcrops_cranberry")));
        assertTrue(CropBridges.isSelectable("bridgetest_melon"));
        assertEquals("letsdocropaddons", CropBridges.sourceOf("bridgetest_melon"));
        // An id that no bridge knows has an empty string as its source.
        assertEquals("", CropBridges.sourceOf("nosuchcrop"));
    }

    @Test
    void builtinCropsAreTheHostsOwn() {
        Game.server();
        // The host's four built-in crops, in this order.
        assertEquals(List.of("wheat", "carrot", "potato", "beetroot"), BuiltinCrops.ids());
        assertEquals("crop.simukraft.carrot", BuiltinCrops.translationKey("carrot"));
        assertFalse(BuiltinCrops.isBuiltin("testcrops_cranberry"));
        // A blank id has no translation key and gives null.
        assertNull(BuiltinCrops.translationKey(" "));
    }
}
