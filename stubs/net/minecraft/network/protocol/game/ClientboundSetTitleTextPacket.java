// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket (written from the mod's calls).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;
    public ClientboundSetTitleTextPacket(Component text) { this.text = text; }
    public Component m_179392_() { return text; }
    @Override public String toString() { return "title: " + (text == null ? "" : text.getString()); }
}
