/*
 * Registers the operator-only /nsukcrop farmland <crop> command on the game bus. Tab completion
 * offers every registered crop id plus wheat. On execution, the command ray-casts up to 8 blocks
 * from the player and requires a farmland box at the hit block. It passes the typed name through
 * CropRegistry.resolveId and accepts the result only if it is registered or built in.
 * FarmlandBoxes.setCrop then makes the change.
 */
package com.belrivik;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.belrivik.api.BuiltinCrops;
import com.belrivik.api.CropRegistry;
import com.belrivik.api.CropSpec;
import com.belrivik.api.FarmlandBoxes;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * 服务端指令（OP）：
 * <ul>
 *   <li>{@code /nsukcrop farmland <作物id>} — 把视线前方的农田箱改种为指定作物。</li>
 * </ul>
 */
@EventBusSubscriber(modid = "belrivik", bus = EventBusSubscriber.Bus.GAME)
public final class CropApiCommands {

    private CropApiCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("nsukcrop")
                .then(Commands.literal("farmland")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("crop", StringArgumentType.string())
                                .suggests((ctx, builder) -> {
                                    for (CropSpec crop : CropRegistry.all()) {
                                        builder.suggest(crop.id());
                                    }
                                    // 额外建议原版小麦。
                                    builder.suggest("wheat");
                                    return builder.buildFuture();
                                })
                                .executes(CropApiCommands::setFarmlandCrop))));
    }

    /**
     * Returns 1 on success and 0 on every failure path, the usual Brigadier result count.
     */
    private static int setFarmlandCrop(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player;
        try {
            // A non-player source such as the console throws here. It returns 0 without sending
            // any failure message.
            player = ctx.getSource().getPlayerOrException();
        } catch (Exception e) {
            return 0;
        }
        ServerLevel level = player.serverLevel();
        // Arguments are distance 8.0, partial tick 0 and fluids excluded, so the ray passes
        // through water to the block behind it.
        HitResult hit = player.pick(8.0D, 0.0F, false);
        // A miss still comes back as a BlockHitResult of type MISS, so the type is checked as well
        // as the instanceof.
        if (!(hit instanceof BlockHitResult bhr) || hit.getType() != HitResult.Type.BLOCK
                || !FarmlandBoxes.isFarmlandBox(level.getBlockState(bhr.getBlockPos()))) {
            ctx.getSource().sendFailure(Component.translatable("message.belrivik.no_box"));
            return 0;
        }
        BlockPos boxPos = bhr.getBlockPos();
        String cropName = StringArgumentType.getString(ctx, "crop");
        // A name that is neither a registered id nor one of the host's crops matched nothing. The
        // raw name the user typed is echoed back in the failure.
        String cropId = CropRegistry.resolveId(cropName);
        if (!CropRegistry.isRegistered(cropId) && !BuiltinCrops.isBuiltin(cropId)) {
            ctx.getSource().sendFailure(Component.translatable("message.belrivik.unknown_crop", cropName));
            return 0;
        }
        // setCrop can still refuse a known crop. That failure reports the resolved id rather than
        // the typed name.
        if (FarmlandBoxes.setCrop(level, boxPos, cropId)) {
            ctx.getSource().sendSuccess(
                    () -> Component.translatable("message.belrivik.crop_set", cropId), true);
            return 1;
        }
        ctx.getSource().sendFailure(Component.translatable("message.belrivik.crop_failed", cropId));
        return 0;
    }
}
