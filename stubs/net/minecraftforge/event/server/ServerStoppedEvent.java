// Stand-in for Forge's net.minecraftforge.event.server.ServerStoppedEvent (fired by the launcher/MinecraftServer).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) { super(server); }
}
