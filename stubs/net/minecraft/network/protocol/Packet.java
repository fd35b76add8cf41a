// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.Packet (written from the mod's calls).
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;

/** A message to a client; the stand-in never serializes vanilla packets, it hands them over (toString describes them). */
public interface Packet<T> {
    default void m_5779_(FriendlyByteBuf buf) {}
    default void m_5797_(T listener) {}
}
