/*
 * Drives the client-side farmland box screen and the crop select screen as the host's client
 * would. It sends the open-request packet and checks the screen that appears in response. The
 * helpers walk the UI element tree: they read label and button texts in order, click a button by
 * its text, and type into the search field. The tests check that text list for source section
 * order, folding, the search filter, the (selected) marker and hidden crops. They also check that
 * clicking a crop or Back acts on the box, and that turning a source off is written to the config
 * file.
 */
package com.belrivik;

import static com.belrivik.Game.block;
import static com.belrivik.Game.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import client.cn.nsimu.simukraft.client.farmland.FarmlandBoxScreen;
import client.cn.nsimu.simukraft.client.farmland.FarmlandBoxScreenOpener;

import com.belrivik.config.CropApiConfig;
import com.belrivik.nsuk.FarmlandBoxDataExt;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.xiaolianganmuchen.letsdocropaddons.crop.CropCatalog;

import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxManager;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxService;
import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenRequestPacket;
import common.cn.nsimu.simukraft.network.farmland.FarmlandBoxOpenResponsePacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The box screen's crop line and the crop select screen, opened the way the host's client opens them. */
class ClientTest {
    /**
     * Starts the server before adding catalog entries, so the entries land in a catalog that is
     * already set up; all three tests' crop lists then include these bridged crops.
     */
    @BeforeAll
    static void bridgedCrops() {
        Game.server();
        // The entry keyed to Items.BEETROOT is the one the order test later expects to see listed
        // as "Beetroot".
        CropCatalog.add(new CropCatalog.Entry("fd_onion", Items.BEETROOT, "farmersdelight"));
        CropCatalog.add(new CropCatalog.Entry("vinery_grape", Items.WHEAT, "vinery"));
        CropCatalog.add(new CropCatalog.Entry("vinery_apple", Items.SHEARS, "vinery"));
    }

    /** A stopped box at (x, 65, 0) with its screen open for a local player. */
    private static FarmlandBoxScreen openBox(int x) {
        BlockPos pos = new BlockPos(x, 65, 0);
        level().setBlock(pos, block("simukraft:nsuk_farmland_box").defaultBlockState(), 3);
        FarmlandBoxManager.get(level()).getOrCreate(pos);
        // The local player is given a ServerPlayer with permission 0, so opening the screen needs
        // no operator rights.
        Minecraft.getInstance().player = new ServerPlayer(level(), "Pat", 0);
        // The test expects the response to have opened the box screen by the time this call
        // returns, since the screen is read right after.
        PacketDistributor.sendToServer(new FarmlandBoxOpenRequestPacket(pos));
        return assertInstanceOf(FarmlandBoxScreen.class, Minecraft.getInstance().screen);
    }

    private static UIElement openCropList(int x) {
        openBox(x).openCropList();
        // openCropList replaces the current screen with a ModularUIScreen; its UI root is the tree
        // the other helpers search.
        return assertInstanceOf(ModularUIScreen.class, Minecraft.getInstance().screen).getModularUI().getUI().getRoot();
    }

    /** The texts of the labels and buttons, in screen order. */
    private static List<String> texts(UIElement root) {
        // Only TextElements and Buttons with non-null text contribute; other elements add nothing,
        // and the order follows descendants().
        List<String> out = new ArrayList<>();
        for (UIElement e : root.descendants()) {
            if (e instanceof TextElement label) {
                out.add(label.getText().getString());
            } else if (e instanceof Button button && button.getText() != null) {
                out.add(button.getText().getString());
            }
        }
        return out;
    }

    /** Clicks the button with the text, or whose label has it (fold headers). */
    private static void click(UIElement root, String text) {
        // A fold header's text sits on a label inside the button, so a button matches by its
        // descendants' texts or by its own text; the first match is clicked, and orElseThrow fails
        // the test when none exists.
        root.descendants().stream().filter(e -> e instanceof Button b && (texts(b).contains(text)
                || b.getText() != null && b.getText().getString().equals(text)))
                .map(Button.class::cast).findFirst().orElseThrow().click();
    }

    /** Types into the search field. */
    private static void search(UIElement root, String text) {
        // Only the first TextField is used; the tests read texts afterwards, so setText is
        // expected to refilter the list at once.
        root.descendants().stream().filter(TextField.class::isInstance).map(TextField.class::cast).findFirst()
                .orElseThrow().setText(text);
    }

    private static String cropOf(int x) {
        // Assumes the box at (x, 65, 0) exists; get() is called directly and its result cast
        // without a check.
        FarmlandBoxData data = FarmlandBoxManager.get(level()).get(new BlockPos(x, 65, 0));
        return ((FarmlandBoxDataExt) data).belrivik$getCropId();
    }

    @Test
    void boxScreenShowsAnApiCropByItsName() {
        // The crop is set before the screen opens so the opened screen's crop line must show the
        // display name "Cranberry", not the id.
        FarmlandBoxService.setCrop(level(), new BlockPos(1200, 65, 0), "testcrops_cranberry");
        assertEquals("Crop: Cranberry", openBox(1200).cropLine().getString());
        // The crop line can also be built from a bare response packet; the host id "carrot"
        // becomes "Crop: Carrot".
        assertEquals("Crop: Carrot", FarmlandBoxScreenOpener.cropLine(
                new FarmlandBoxOpenResponsePacket(BlockPos.ZERO, "carrot", false, false, false)).getString());
    }

    @Test
    void selectScreenListsSourcesInOrderSearchesAndSetsTheClickedCrop() {
        UIElement root = openCropList(1210);
        List<String> texts = texts(root);
        int vanilla = texts.indexOf("Vanilla");
        // Indexes are compared only for order; a missing section gives -1, which would place it
        // first and fail the chain of comparisons.
        int delight = texts.indexOf("农夫乐事");
        int vinery = texts.indexOf("▶ 葡园酒香");
        int garden = texts.indexOf("▶ Test Garden");
        assertTrue(vanilla < delight && delight < vinery && vinery < garden, texts.toString());
        // A folded section's crops are not listed, so Cranberry under the folded Test Garden is
        // absent while the unfolded bridged Beetroot is present.
        assertTrue(texts.contains("Beetroot") && !texts.contains("Cranberry"), "bridged shown, folded rows not");
        search(root, "cranb");
        List<String> found = texts(root);
        // After the search only the matching section remains, as the last two texts, with its
        // header shown without the fold arrow.
        assertEquals(List.of("Test Garden", "Cranberry"), found.subList(found.size() - 2, found.size()));
        assertFalse(found.contains("Vanilla") || found.contains("Peppers"));
        click(root, "Cranberry");
        assertEquals("testcrops_cranberry", cropOf(1210));
        // A fresh crop list is opened for the Back click, and Back must return to the box screen.
        click(openCropList(1210), "Back");
        assertInstanceOf(FarmlandBoxScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void foldedSectionsOpenOnClickAndHiddenCropsAreLeftOut() {
        UIElement root = openCropList(1220);
        // Clicking the header unfolds it, turning "▶" into "▼" and listing its crops.
        click(root, "▶ Test Garden");
        List<String> texts = texts(root);
        assertTrue(texts.contains("▼ Test Garden") && texts.contains("Cranberry") && texts.contains("Peppers"));
        assertFalse(texts.contains("Tea"), "hidden");
        FarmlandBoxService.setCrop(level(), new BlockPos(1221, 65, 0), "testcrops_pepper");
        // The box at 1221 already grows peppers, so its section opens unasked and marks the row
        // "(selected)".
        assertTrue(texts(openCropList(1221)).contains("Peppers (selected)"), "the current crop's section is open");
        // The search goes to the first root, which stays usable after another list has been
        // opened.
        search(root, "no such crop");
        List<String> noMatch = texts(root);
        assertEquals("No crop matches the search.", noMatch.get(noMatch.size() - 1));
    }

    @Test
    void disabledSourceIsHiddenAndSavedToTheConfigFile() throws IOException {
        Path file = Path.of("config", "belrivik-common.toml");
        // The source is disabled under "TestCrops" but read back and saved as "testcrops", so
        // source ids are matched and stored in lower case.
        CropApiConfig.setSourceEnabled("TestCrops", false);
        try {
            CropApiConfig.save();
            // Loading the file back checks the setting survives the round trip, not just the value
            // held in memory.
            CropApiConfig.SPEC.load(file);
            assertFalse(CropApiConfig.isSourceEnabled("testcrops"), "read back from the file");
            assertTrue(Files.readString(file).contains("disabledSources = [\"testcrops\"]"), Files.readString(file));
            assertFalse(texts(openCropList(1230)).contains("▶ Test Garden"));
        } finally {
            // Re-enables and saves in finally so later tests and runs still see the Test Garden
            // section even when an assertion fails.
            CropApiConfig.setSourceEnabled("testcrops", true);
            CropApiConfig.save();
        }
    }
}
