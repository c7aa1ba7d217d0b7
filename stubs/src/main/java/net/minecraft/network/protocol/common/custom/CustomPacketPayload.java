// Stand-in for Minecraft 1.21.1 net.minecraft.network.protocol.common.custom.CustomPacketPayload: a mod's packet.
package net.minecraft.network.protocol.common.custom;

/**
 * Declares no type() method, unlike Minecraft's, where every payload implements one.
 */
public interface CustomPacketPayload {
}
