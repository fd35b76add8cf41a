// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList (written from the mod's calls).
package net.minecraft.server.players;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The logged-in players, in join order, with their op flags. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> byUuid = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11259_(UUID id) { return byUuid.get(id); }
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Joins a player: into the list, into its level, op flag, then Forge's PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer p, boolean op) {
        if (byUuid.containsKey(p.m_20148_())) return;
        if (op) ops.add(p.m_20148_());
        if (op && server.singleplayerOwner() == null) server.setSingleplayerOwner(p.m_20148_());
        load(p);
        players.add(p);
        byUuid.put(p.m_20148_(), p);
        Level lvl = p.m_9236_();
        if (lvl != null) lvl.addEntityStub(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    /** remove: Forge's PlayerLoggedOutEvent, then out of its level and the list. */
    public void m_11286_(ServerPlayer p) {
        if (!byUuid.containsKey(p.m_20148_())) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        save(p);
        Level lvl = p.m_9236_();
        if (lvl != null) lvl.removeEntityStub(p);
        players.remove(p);
        byUuid.remove(p.m_20148_());
    }

    public int permissionLevel(UUID id) { return ops.contains(id) ? 4 : 0; }

    /** saveAll */
    public void m_11302_() { for (ServerPlayer p : players) save(p); }

    /** The player's file in the world's playerdata folder: its NBT (with ForgeData) and its dimension. */
    private java.io.File file(ServerPlayer p) {
        return server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78174_).resolve(p.m_20148_() + ".dat").toFile();
    }

    private void save(ServerPlayer p) {
        CompoundTag t = p.m_20240_(new CompoundTag());
        if (p.m_9236_() != null) t.m_128359_("Dimension", p.m_9236_().m_46472_().m_135782_().toString());
        try {
            file(p).getParentFile().mkdirs();
            NbtIo.m_128944_(t, file(p));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A returning player gets back what was saved when it left (in the level it left from). */
    private void load(ServerPlayer p) {
        if (!file(p).exists()) return;
        CompoundTag t;
        try {
            t = NbtIo.m_128937_(file(p));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        for (ServerLevel l : server.m_129785_())
            if (l.m_46472_().m_135782_().toString().equals(t.m_128461_("Dimension"))) p.m_284127_(l);
        p.m_20258_(t);
    }

    public void removeAll() { for (ServerPlayer p : new ArrayList<>(players)) m_11286_(p); }
}
