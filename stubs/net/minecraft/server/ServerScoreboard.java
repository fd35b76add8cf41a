// Stand-in for Minecraft 1.20.1's net.minecraft.server.ServerScoreboard (written from the mod's calls).
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
    private final MinecraftServer server;
    public ServerScoreboard(MinecraftServer server) { this.server = server; }
}
