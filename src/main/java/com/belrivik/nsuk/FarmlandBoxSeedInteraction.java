/*
 * Handles main-hand right clicks on farmland boxes on the server side. When the held item is a
 * registered crop's seed and the player may manage the box, the box's crop is set to that crop and
 * the player sees a message. The early returns leave the event untouched, so ordinary clicks keep
 * their usual behaviour. Once the seed is known and the block is a farmland box, the event is
 * cancelled with SUCCESS.
 */
package com.belrivik.nsuk;

import com.belrivik.api.CropRegistry;
import com.belrivik.api.CropSpec;
import com.belrivik.api.FarmlandBoxes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * 手持已登记作物的种子右键农田箱时，把该作物设为农田箱的作物。
 */
@EventBusSubscriber(modid = "belrivik", bus = EventBusSubscriber.Bus.GAME)
public final class FarmlandBoxSeedInteraction {

    private FarmlandBoxSeedInteraction() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // 只在服务端处理
        Level level = event.getLevel();
        // The client side returns here, and the pattern match also binds serverLevel, which the
        // permission check and setCrop need.
        if (level.isClientSide() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // 只认主手
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Item item = event.getItemStack().getItem();
        // The seed lookup runs before the block check, so a click with an unregistered item
        // returns without reading the block state.
        CropSpec spec = CropRegistry.bySeed(item);
        if (spec == null) {
            return;
        }
        BlockPos target = event.getPos();
        if (!FarmlandBoxes.isFarmlandBox(level.getBlockState(target))) {
            return;
        }
        Player player = event.getEntity();
        // A player without permission still has the click consumed, so the seed does not go on to
        // act on the block in the normal way.
        if (!FarmlandBoxes.canManage(serverLevel, target, player.getUUID())) {
            // Passing true shows the message on the action bar instead of in chat.
            player.displayClientMessage(Component.translatable("message.belrivik.no_permission"), true);
            // 取消后续交互
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // The result of setCrop chooses between the success and failure messages; in both cases
        // the click is consumed below.
        boolean change = FarmlandBoxes.setCrop(serverLevel, target, spec.id());
        if (change) {
            player.displayClientMessage(Component.translatable(
                    "message.belrivik.crop_set", Component.translatable(spec.displayNameKey())), true);
        } else {
            player.displayClientMessage(Component.translatable(
                    "message.belrivik.crop_failed", Component.translatable(spec.displayNameKey())), true);
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
