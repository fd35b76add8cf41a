// Stand-in for Forge's net.minecraftforge.event.server.ServerAboutToStartEvent (fired by the launcher/MinecraftServer).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) { super(server); }
}
