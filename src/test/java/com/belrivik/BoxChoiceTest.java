/*
 * Tests how a farmland box's crop id is chosen and kept. It can be set by the nsukcrop command on
 * the box a player looks at, or by a city manager clicking the box with seeds. It also follows the
 * id through a level reload and through NBT tags. Every test builds its own box at a distinct x so
 * boxes never share a position, and reads the chosen id back through the extension interface the
 * box data is cast to. Command results are checked twice: by the dispatcher's return value (1 on
 * success, 0 on failure) and by the last chat line sent to the player.
 */
package com.belrivik;

import static com.belrivik.Game.block;
import static com.belrivik.Game.item;
import static com.belrivik.Game.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrivik.nsuk.FarmlandBoxDataExt;
import com.belrivik.testmod.OtherAddonBox;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import common.cn.nsimu.simukraft.city.CityService;
import common.cn.nsimu.simukraft.farmland.FarmCrop;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxData;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxManager;
import common.cn.nsimu.simukraft.farmland.FarmlandBoxService;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Choosing a box's crop by command or by seed, and keeping it across save and load. */
class BoxChoiceTest {
    /** A stopped box at (x, 65, 0), and a player of the given permission level three blocks south, facing it. */
    private static FarmlandBoxData box(int x) {
        // The y of 65 and z of 0 match the positions the player helper aims at, so every box sits
        // where facing() expects it.
        BlockPos pos = new BlockPos(x, 65, 0);
        level().setBlock(pos, block("simukraft:nsuk_farmland_box").defaultBlockState(), 3);
        // getOrCreate registers the box with the level's manager, so later commands and service
        // calls find the same data object the test holds.
        return FarmlandBoxManager.get(level()).getOrCreate(pos);
    }

    /**
     * Stands the player at the box's x + 0.5, y 64.5, z 3.5, three blocks south of the box, and
     * turns it toward the box centre so the command's look-target search lands on this box;
     * permission 2 makes an operator, 0 a plain player.
     */
    private static ServerPlayer facing(FarmlandBoxData box, int permission) {
        ServerPlayer player = new ServerPlayer(level(), "Pat", permission);
        player.setPos(box.boxPos().getX() + 0.5, 64.5, 3.5);
        player.lookAt(Vec3.atCenterOf(box.boxPos()));
        return player;
    }

    /**
     * An empty string means no crop id is set, as the save/load and other-addon tests assert.
     */
    private static String cropOf(FarmlandBoxData box) {
        return ((FarmlandBoxDataExt) box).belrivik$getCropId();
    }

    /**
     * performPrefixedCommand accepts the command with or without a leading slash, which is why the
     * tests mix "/nsukcrop" and "nsukcrop"; its result is the command's success count.
     */
    private static int run(ServerPlayer player, String command) {
        return Game.server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /**
     * Throws if the player has received no message, so each call must follow an action that is
     * expected to report back.
     */
    private static String lastMessage(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void commandSetsTheCropOfTheBoxInViewByShortName() {
        FarmlandBoxData box = box(1100);
        ServerPlayer op = facing(box, 2);
        // The short name "cranberry" is expected to resolve to the full id testcrops_cranberry,
        // and the confirmation quotes the id, not a display name.
        assertEquals(1, run(op, "/nsukcrop farmland cranberry"));
        assertEquals("testcrops_cranberry", cropOf(box));
        assertEquals("Farmland box now grows testcrops_cranberry.", lastMessage(op));
        CommandDispatcher<CommandSourceStack> dispatcher = Game.server().getCommands().getDispatcher();
        // The text has no slash and ends with a space, so the suggestions are for the crop
        // argument; join() blocks until the completion future finishes.
        List<String> suggested = dispatcher.getCompletionSuggestions(dispatcher.parse("nsukcrop farmland ",
                op.createCommandSourceStack())).join().getList().stream().map(Suggestion::getText).toList();
        assertTrue(suggested.containsAll(List.of("testcrops_cranberry", "testcrops_grape", "wheat")), suggested.toString());
    }

    @Test
    void commandFailuresAreReportedToThePlayer() {
        FarmlandBoxData box = box(1110);
        ServerPlayer op = facing(box, 2);
        // An unknown id fails before any box is touched and echoes the id as typed.
        assertEquals(0, run(op, "nsukcrop farmland nosuchcrop"));
        assertEquals("Unknown crop: nosuchcrop", lastMessage(op));
        box.setRunning(true);
        // A running box refuses the change, so the box must be stopped before its crop can be set.
        assertEquals(0, run(op, "nsukcrop farmland testcrops_pepper"));
        assertEquals("Could not set testcrops_pepper; stop the farmland box first.", lastMessage(op));
        // Looking up to y 80 aims above the box, so no box is in view and the command reports that
        // instead.
        op.lookAt(new Vec3(1110.5, 80, 3.5));
        assertEquals(0, run(op, "nsukcrop farmland testcrops_pepper"));
        assertEquals("Look at a farmland box first.", lastMessage(op));
        // A permission-0 player is refused; only the return value is checked here, not a message.
        assertEquals(0, run(facing(box, 0), "nsukcrop farmland testcrops_pepper"), "operators only");
        // The server's own command source has no player and so no view to search, and the command
        // is expected to return 0 for it.
        assertEquals(0, Game.server().getCommands().performPrefixedCommand(
                Game.server().createCommandSourceStack(), "nsukcrop farmland testcrops_pepper"), "console");
    }

    @Test
    void seedClickSetsTheCropForTheCitysManagersOnly() {
        FarmlandBoxData box = box(1120);
        ServerPlayer mayor = facing(box, 0);
        ServerPlayer visitor = facing(box, 0);
        // Only the mayor's UUID founds the city, so the visitor, standing in the same spot with
        // the same permission, is not a manager.
        box.setCityId(CityService.foundCity(mayor.getUUID()));
        ItemStack seeds = new ItemStack(item("testcrops:cranberry_seeds"));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(box.boxPos()), Direction.UP, box.boxPos(), false);
        visitor.setItemInHand(InteractionHand.MAIN_HAND, seeds);
        // The click is consumed (SUCCESS) even when refused, and the crop stays empty.
        assertEquals(InteractionResult.SUCCESS, visitor.gameMode.useItemOn(visitor, level(), seeds, InteractionHand.MAIN_HAND, hit));
        assertEquals("You may not manage this city's farmland box.", lastMessage(visitor));
        assertEquals("", cropOf(box));
        mayor.setItemInHand(InteractionHand.MAIN_HAND, seeds);
        assertEquals(InteractionResult.SUCCESS, mayor.gameMode.useItemOn(mayor, level(), seeds, InteractionHand.MAIN_HAND, hit));
        // Unlike the command's message, the seed path names the crop by its display name.
        assertEquals("Farmland box now grows Cranberry.", lastMessage(mayor));
        assertEquals("testcrops_cranberry", cropOf(box));
    }

    @Test
    void apiCropSurvivesSaveAndLoadAndTheViewCarriesIt() {
        FarmlandBoxData box = box(1130);
        // setCrop returns true when the id was stored on a stopped box.
        assertTrue(FarmlandBoxService.setCrop(level(), box.boxPos(), "testcrops_kiwi"));
        ServerLevel loaded = Game.server().reloadLevel();
        FarmlandBoxData again = FarmlandBoxManager.get(loaded).get(box.boxPos());
        assertEquals("testcrops_kiwi", cropOf(again));
        // The host's own crop field reads WHEAT after the reload while the extension keeps the API
        // id.
        assertEquals(FarmCrop.WHEAT, again.crop());
        assertEquals("testcrops_kiwi", FarmlandBoxService.buildView(loaded, box.boxPos()).cropId());
        CompoundTag gone = again.toTag();
        gone.putString("BelriVikCrop", "removedmod_crop");
        gone.putString("Crop", "removedmod_crop");
        // Both the extension key and the host key carry an id that is not registered, and fromTag
        // restores neither, leaving the id empty.
        assertEquals("", cropOf(FarmlandBoxData.fromTag(gone)), "an id no longer registered is not restored");
    }

    @Test
    void anotherAddonsCropOnTheBoxMakesBelrivikYield() {
        FarmlandBoxData box = box(1140);
        assertTrue(FarmlandBoxService.setCrop(level(), box.boxPos(), "testcrops_hop"));
        ((OtherAddonBox) box).otheraddon$setAddonCropId("otheraddon_melon");
        // Once another addon has put its own crop id on the box, the tag omits the BelriVikCrop
        // key and this box's id reads as empty.
        CompoundTag tag = box.toTag();
        assertFalse(tag.contains("BelriVikCrop"));
        assertEquals("", cropOf(box));
    }
}
