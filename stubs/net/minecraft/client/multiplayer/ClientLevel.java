// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel (written from the mod's calls): a client view whose reads go to the player's ServerLevel.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.core.RegistryAccess;

public class ClientLevel extends Level {
    private static final AABB ALL = new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7);
    private final Level server;

    public ClientLevel(Level server) {
        super(server.m_46472_(), server.m_6042_(), true);
        this.server = server;
    }

    /** The ServerLevel read through. */
    public Level server() { return server; }

    // Blocks, block entities, heights and clip go through the chunks; entity queries through entityList().
    @Override public LevelChunk m_6325_(int cx, int cz) { return server.m_6325_(cx, cz); }
    @Override public ChunkSource m_7726_() { return server.m_7726_(); }
    @Override protected List<Entity> entityList() {
        List<Entity> l = new ArrayList<>();
        for (Entity e : server.m_6249_(null, ALL, null)) l.add(local(e));
        return l;
    }

    @Override public List<? extends Player> m_6907_() {
        List<Player> l = new ArrayList<>();
        for (Player p : server.m_6907_()) l.add((Player) local(p));
        return l;
    }

    /** The client sees its own player as the LocalPlayer, not the ServerPlayer behind it. */
    private static Entity local(Entity e) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && e == mc.f_91074_.server() ? mc.f_91074_ : e;
    }
    @Override public long m_46467_() { return server.m_46467_(); }
    /** The client has no server object (the mod checks level.getServer() == null on the client). */
    @Override public MinecraftServer m_7654_() { return null; }

    @Override public RegistryAccess m_9598_() { return server.m_9598_(); }
    /** The client's own border, set by the border packets. */
    private final WorldBorder border = new WorldBorder();
    @Override public WorldBorder m_6857_() { return border; }

    // Particles and local sounds: inherited no-ops from Level.
}
