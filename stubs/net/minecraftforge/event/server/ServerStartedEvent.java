// Stand-in for Forge's net.minecraftforge.event.server.ServerStartedEvent (fired by the launcher/MinecraftServer).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) { super(server); }
}
