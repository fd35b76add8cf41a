// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.Packet (written from the mod's calls).
package net.minecraft.network.protocol;


/** A message to a client; the stand-in never serializes vanilla packets, it hands them over (toString describes them). */
public interface Packet<T> {
}
