// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket (written from the mod's calls).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.border.WorldBorder;

public class ClientboundInitializeBorderPacket implements Packet<ClientGamePacketListener> {
    /**
     * A single size is kept. Vanilla also sends the old size, the lerp time and the absolute
     * maximum size.
     */
    private final double centerX, centerZ, size;
    private final int warningBlocks, warningTime;
    public ClientboundInitializeBorderPacket(WorldBorder b) {
        centerX = b.m_6347_(); centerZ = b.m_6345_(); size = b.m_61959_(); warningBlocks = b.m_61967_(); warningTime = b.m_61968_();
    }
    /** The border this packet sets on the client. */
    public WorldBorder toBorder() {
        WorldBorder b = new WorldBorder();
        b.m_61949_(centerX, centerZ); b.m_61917_(size); b.m_61952_(warningBlocks); b.m_61944_(warningTime);
        return b;
    }
    @Override public String toString() { return "border: center " + centerX + " " + centerZ + " size " + size; }
}
