// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList (written from the mod's calls).
package net.minecraft.server.players;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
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

    public MinecraftServer m_7873_() { return server; }
    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11259_(UUID id) { return byUuid.get(id); }
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    public int m_11309_() { return players.size(); }
    public int m_11310_() { return 20; }
    public String[] m_11291_() { return players.stream().map(p -> p.m_36316_().getName()).toArray(String[]::new); }

    /** Joins a player: into the list, into its level, op flag, then Forge's PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer p, boolean op) {
        if (byUuid.containsKey(p.m_20148_())) return;
        if (op) ops.add(p.m_20148_());
        if (op && server.singleplayerOwner() == null) server.setSingleplayerOwner(p.m_20148_());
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
        Level lvl = p.m_9236_();
        if (lvl != null) lvl.removeEntityStub(p);
        players.remove(p);
        byUuid.remove(p.m_20148_());
    }

    public boolean isOp(UUID id) { return ops.contains(id); }
    public void setOp(UUID id, boolean op) { if (op) ops.add(id); else ops.remove(id); }
    public int permissionLevel(UUID id) { return ops.contains(id) ? 4 : 0; }

    public void m_240416_(Component msg, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) {
            if (overlay) p.m_5661_(msg, true);
            else p.m_213846_(msg);
        }
    }

    public void m_11268_(Packet<?> packet) { for (ServerPlayer p : new ArrayList<>(players)) p.f_8906_.m_9829_(packet); }

    public void m_11270_(Packet<?> packet, ResourceKey<Level> dim) {
        for (ServerPlayer p : new ArrayList<>(players)) if (p.m_9236_().m_46472_() == dim) p.f_8906_.m_9829_(packet);
    }

    public void m_11302_() {}

    public void removeAll() { for (ServerPlayer p : new ArrayList<>(players)) m_11286_(p); }
}
