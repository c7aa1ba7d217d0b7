/*
 * Tests the JSON crop pipeline. An addon's crop folder is read into registry entries, partial
 * specs are resolved into ResolvedCrop objects, and the crop ids and the box context stack behave
 * as set out below. Catalog lookups go through crop(), which starts the server first so the addon
 * folders have been loaded. Builder-made specs go through resolve(), which supplies a source mod
 * and a seed so each test sets only the field it checks. The assertions cover soil matching and
 * ordering, trellis, vine and lattice layouts, plant property states, and which missing parts give
 * a crop with air parts rather than no crop at all.
 */
package com.belrivik;

import static com.belrivik.Game.block;
import static com.belrivik.Game.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrivik.api.CropRegistry;
import com.belrivik.api.CropSpec;
import com.belrivik.crop.BoxContext;
import com.belrivik.crop.CropCatalog;
import com.belrivik.crop.CropIds;
import com.belrivik.crop.CropLayout;
import com.belrivik.crop.ResolvedCrop;
import com.belrivik.crop.ToolkitCropWork;
import com.belrivik.testmod.TestCrops;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** The JSON crop pipeline, from an addon's folder to resolved crops. */
class CropAddonsTest {
    private static ResolvedCrop crop(String id) {
        Game.server();
        return CropCatalog.resolve(id).orElseThrow();
    }

    /**
     * Supplies the testcrops source and its grape seed, both known to exist, so a failure to
     * resolve comes from the builder fields under test.
     */
    private static ResolvedCrop resolve(com.belrivik.crop.CropSpec.Builder builder) {
        return ResolvedCrop.resolve(builder.sourceModId("testcrops")
                .seedId(ResourceLocation.parse("testcrops:grape_seeds")).build()).orElseThrow();
    }

    @Test
    void addonFolderRegistersItsUsableCropsAndSkipsTheRest() {
        Game.server();
        CropSpec cranberry = CropRegistry.byId("testcrops_cranberry");
        assertSame(item("testcrops:cranberry_seeds"), cranberry.seed());
        assertSame(block("testcrops:cranberries"), cranberry.plantBlock());
        assertEquals("crop.testcrops.cranberry", cranberry.nameKey());
        // The group key names the source section the crop is listed under.
        assertEquals("source.testaddon.garden", cranberry.groupNameKey());
        assertSame(ToolkitCropWork.INSTANCE, cranberry.work());
        CropSpec pepper = CropRegistry.byId("testcrops_pepper");
        assertSame(block("testcrops:peppers"), pepper.plantBlock());
        // Pepper's name key is a block translation key, not a crop key like cranberry's.
        assertEquals("block.testcrops.peppers", pepper.nameKey());
        // Entries that cannot be used are left out of the registry altogether, so byId returns
        // null for them.
        assertNull(CropRegistry.byId("farmersdream_ghost"));
        assertNull(CropRegistry.byId("testcrops_thyme"), "misspelt seed");
        assertNull(CropRegistry.byId("testcrops_tall"), "non-numeric harvest_height");
        assertNull(CropRegistry.byId("testcrops_half"));
    }

    @Test
    void soilIsTheListedBlocksAndTagLessTheExcluded() {
        Game.server();
        ResolvedCrop crop = resolve(com.belrivik.crop.CropSpec.builder("testcrops_soil")
                .soilItemId(ResourceLocation.parse("minecraft:sand"))
                .soilBlockIds(List.of(ResourceLocation.parse("testcrops:bog_soil"), ResourceLocation.parse("minecraft:dirt")))
                .soilExcludeIds(List.of(ResourceLocation.parse("minecraft:dirt"))));
        // A soil item, a soil block list or an exclusion list makes the crop use custom soil;
        // pepper, with none of them, does not.
        assertTrue(crop.usesCustomSoil());
        assertTrue(crop.matchesSoil(block("testcrops:bog_soil").defaultBlockState()));
        // Dirt is both listed and excluded; the exclusion wins, so dirt is not accepted as soil.
        assertFalse(crop.matchesSoil(Blocks.DIRT.defaultBlockState()));
        assertTrue(crop.isExcludedSoil(Blocks.DIRT.defaultBlockState()));
        // Soil items keep order: the soil item first, then each listed block's item, still
        // including excluded dirt; soilItem() is the first of them, sand.
        assertEquals(List.of(Items.SAND, item("testcrops:bog_soil"), Items.DIRT), crop.soilItems());
        assertSame(Items.SAND, crop.soilItem());
        assertFalse(crop("testcrops_pepper").usesCustomSoil());
    }

    @Test
    void vinesFruitAndLatticesAreTheirLayoutsBlocks() {
        ResolvedCrop grape = crop("testcrops_grape");
        BlockState vine = block("testcrops:grape_vine").defaultBlockState();
        assertTrue(grape.isTrellisWork() && grape.isFruit(vine));
        // The vine counts as fruit at any age, but is only mature-full at AGE_3 = 3.
        assertFalse(grape.isMatureFull(vine));
        assertTrue(grape.isMatureFull(vine.setValue(BlockStateProperties.AGE_3, 3)));
        ResolvedCrop hop = crop("testcrops_hop");
        assertTrue(hop.isVine(block("testcrops:hop_stem").defaultBlockState()));
        // The trellis block is not the grape's vine, so the crop's layout blocks are told apart.
        assertFalse(grape.isVine(block("testcrops:trellis").defaultBlockState()));
        ResolvedCrop kiwi = crop("testcrops_kiwi");
        assertEquals(List.of(item("testcrops:kiwi_lattice")), kiwi.plantTagItems());
        assertTrue(kiwi.matchesLattice(block("testcrops:kiwi_lattice").defaultBlockState()));
    }

    @Test
    void plantPropertiesGiveTheSameStateWhenNothingChanges() {
        ResolvedCrop hop = crop("testcrops_hop");
        BlockState green = block("testcrops:hop_stem").defaultBlockState();
        // Applying the crop's plant properties to the default hop stem sets variety to gold.
        BlockState gold = hop.applyPlantPropertiesTo(green);
        assertEquals(TestCrops.Variety.GOLD, gold.getValue(TestCrops.VARIETY));
        // Applying them to a state that already has them returns the same instance, so no block
        // update is caused by a state that did not change.
        assertSame(gold, hop.applyPlantPropertiesTo(gold));
        assertSame(gold, hop.plantState());
        assertEquals(Map.of("variety", "gold"), hop.plantProperties());
    }

    @Test
    void missingPartsMakeTheCropMissingOrUnresolved() {
        Game.server();
        // A trellis-layout spec with no blocks named resolves, but is reported as missing parts.
        assertTrue(resolve(com.belrivik.crop.CropSpec.builder("testcrops_bare").layout(CropLayout.TRELLIS)).isMissing());
        assertFalse(crop("testcrops_grape").isMissing());
        // An unknown source mod gives no crop at all (an empty Optional).
        assertTrue(ResolvedCrop.resolve(com.belrivik.crop.CropSpec.builder("x_ghost").sourceModId("x")
                .seedId(ResourceLocation.parse("x:ghost_seeds")).build()).isEmpty());
        // A known source with a misspelt seed still resolves, with the seed left as air.
        assertSame(Items.AIR, ResolvedCrop.resolve(com.belrivik.crop.CropSpec.builder("testcrops_typo").sourceModId("testcrops")
                .seedId(ResourceLocation.parse("testcrops:ghost_seeds")).build()).orElseThrow().seed(), "misspelt seed");
        assertSame(Blocks.AIR, resolve(com.belrivik.crop.CropSpec.builder("testcrops_noplant")
                .plantBlockId(ResourceLocation.parse("testcrops:nothing"))).plantBlock());
    }

    @Test
    void idsParseLeniently() {
        // An empty string and text with spaces or capitals are not ids and give null.
        assertNull(CropIds.parse("", "testcrops"));
        assertNull(CropIds.parse("Not An Id", "testcrops"));
        // A bare path takes the default namespace given, and a leading # is dropped from tag ids.
        assertEquals(ResourceLocation.parse("testcrops:rice"), CropIds.parse("rice", "testcrops"));
        assertEquals(ResourceLocation.parse("c:crops"), CropIds.parse("#c:crops", "testcrops"));
        assertEquals("mymod_rice", CropIds.compose("mymod", "rice"));
    }

    @Test
    void boxContextIsAStackThatAcceptsNoBox() {
        FarmlandBoxData box = new FarmlandBoxData(BlockPos.ZERO);
        // Pushing null hides the box below it rather than being ignored, so currentBox() is empty
        // until the null is popped.
        BoxContext.push(box);
        BoxContext.push(null);
        assertTrue(BoxContext.currentBox().isEmpty());
        BoxContext.pop();
        assertSame(box, BoxContext.currentBox().orElseThrow());
        BoxContext.pop();
        assertTrue(BoxContext.currentBox().isEmpty());
    }
}
