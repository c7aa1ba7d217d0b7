// Stand-in for NeoForge net.neoforged.neoforge.network.PacketDistributor: with client and server in one process, a
// packet is handed straight to the handler its receiving side registered, with the player it concerns.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PacketDistributor {
    private static final Map<Class<?>, BiConsumer<CustomPacketPayload, Player>> SERVER = new ConcurrentHashMap<>();
    private static final Map<Class<?>, BiConsumer<CustomPacketPayload, Player>> CLIENT = new ConcurrentHashMap<>();

    private PacketDistributor() {
    }

    /** Stand-in for payload registration: the server side's handler of a payload type. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerServerbound(Class<T> type, BiConsumer<T, Player> handler) {
        SERVER.put(type, (BiConsumer<CustomPacketPayload, Player>) handler);
    }

    /** Stand-in for payload registration: the client side's handler of a payload type. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerClientbound(Class<T> type, BiConsumer<T, Player> handler) {
        CLIENT.put(type, (BiConsumer<CustomPacketPayload, Player>) handler);
    }

    /** Sent by the local client's player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... others) {
        // The handler runs at once on the calling thread, before this method returns; NeoForge
        // instead sends the payload over the connection, and the receiving side handles it later.
        deliver(SERVER, Minecraft.getInstance().player, payload);
        for (CustomPacketPayload other : others) {
            deliver(SERVER, Minecraft.getInstance().player, other);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... others) {
        deliver(CLIENT, player, payload);
        for (CustomPacketPayload other : others) {
            deliver(CLIENT, player, other);
        }
    }

    private static void deliver(Map<Class<?>, BiConsumer<CustomPacketPayload, Player>> side, Player player,
                                CustomPacketPayload payload) {
        BiConsumer<CustomPacketPayload, Player> handler = side.get(payload.getClass());
        if (handler == null) {
            throw new IllegalStateException("No handler registered for " + payload.getClass().getName());
        }
        handler.accept(payload, player);
    }
}
