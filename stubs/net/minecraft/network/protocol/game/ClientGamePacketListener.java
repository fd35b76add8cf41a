// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientGamePacketListener (written from the mod's calls).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
