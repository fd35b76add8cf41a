// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundAddEntityPacket (written from the mod's calls).
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final double x, y, z;
    /**
     * Only the id, UUID and position are kept, while vanilla also sends the type, angles and
     * velocity.
     */
    public ClientboundAddEntityPacket(Entity e) { id = e.m_19879_(); uuid = e.m_20148_(); x = e.m_20185_(); y = e.m_20186_(); z = e.m_20189_(); }
    @Override public String toString() { return "add entity " + id + " at " + x + " " + y + " " + z; }
}
