// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket (written from the mod's calls).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<ClientGamePacketListener> {
    private final Component text;
    public ClientboundSetSubtitleTextPacket(Component text) { this.text = text; }
    public Component m_179385_() { return text; }
    @Override public String toString() { return "subtitle: " + (text == null ? "" : text.getString()); }
}
