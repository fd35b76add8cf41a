// Stand-in for Forge's net.minecraftforge.server.ServerLifecycleHooks: the running server (set by the launcher/MinecraftServer).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Glue: the launcher/MinecraftServer sets this when the server starts, null when it has stopped. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
