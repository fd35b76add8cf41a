// Stand-in for Minecraft 1.20.1's net.minecraft.server.network.ServerGamePacketListenerImpl (written from the mod's calls).
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** player.connection: send hands vanilla packets to the player's client if it has one, else prints them. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;      // player
    private final MinecraftServer server;
    /** The launcher sets this on its own player; null = no client. */
    public Consumer<Packet<?>> client;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) { this.server = server; this.f_9743_ = player; }

    public boolean hasClient() { return client != null; }

    public void m_9829_(Packet<?> packet) {             // send
        if (packet == null) return;
        if (client != null) client.accept(packet);
        else launcher.Out.print("[packet " + f_9743_.getStubName() + "] " + packet);
    }
}
