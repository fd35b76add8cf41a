package de.peldedor.command.battle;

import de.peldedor.command.Config;
import de.peldedor.command.RkdCommand;
import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.arena.ParcelRecord;
import de.peldedor.command.cmd.CommandTree;
import de.peldedor.command.play.Teams;
import de.peldedor.command.sim.battle.BattleSettings;
import de.peldedor.command.sim.map.MapOptions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Holds the single running battle and starts, stops and ticks it. */
public final class BattleManager {
    /**
     * May still hold a DONE battle until the next tick clears it; use current() to read it.
     */
    private static Battle current;
    private static int nextId = 1;
    /** Parcels of battles stopped while their map generated, each reset with the battle's log once that ends. */
    static final Map<Integer, Consumer<Component>> resetAfterGeneration = new HashMap<>();
    /** Server instance, set on server start and when a battle starts. */
    static MinecraftServer server;
    /** Fake players for tests, resolved by {@link #player}. */
    public static final Map<UUID, ServerPlayer> TEST_PLAYERS = new HashMap<>();

    /** Resolve a player by UUID, falling back to the test players. Null if unknown. */
    public static ServerPlayer player(MinecraftServer srv, UUID id) {
        ServerPlayer p = srv == null ? null : srv.m_6846_().m_11259_(id);
        return p != null ? p : TEST_PLAYERS.get(id);
    }

    private BattleManager() {}

    public static Battle current() {
        // A finished battle is reported as no battle.
        return current != null && current.phase != Battle.Phase.DONE ? current : null;
    }

    public static Battle battle(int id) {
        Battle b = current();
        return b != null && b.id == id ? b : null;
    }

    /** Start a battle; returns an error message, or null on success. No-op while one is running. */
    public static Component start(MinecraftServer srv, String spec, ServerPlayer starter, int starterTeam,
                                  Consumer<Component> feedback) {
        if (current() != null) return Component.m_237115_("message.rkdcommand.battle.running");
        ArenaManager am = ArenaManager.get();
        if (am == null || am.arena() == null) {
            return Component.m_237115_("message.rkdcommand.battle.no_arena");
        }
        BattleSettings s;
        MapOptions o;
        try {
            s = BattleSettings.parse(spec);
            // Bases mode always plays as RTS.
            if (s.mode == BattleSettings.Mode.BASES) s.rts = true;
            // Config defaults apply unless the spec sets them explicitly, in either case.
            String keys = spec.toLowerCase(Locale.ROOT);
            if (!keys.contains("respawn=")) s.respawnSeconds = BattleConfig.RESPAWN_SECONDS.get();
            if (!keys.contains("units=") && !keys.contains("unitcap="))
                s.unitCap = BattleConfig.UNIT_CAP.get();
            o = MapOptions.parse(s.mapSpec);
        } catch (RuntimeException e) {
            return Component.m_237110_("message.rkdcommand.bad_options", String.valueOf(e.getMessage()));
        }
        // Only specs without a seed get a generated one, so a given seed reproduces the map.
        if (!o.seedGiven) o.seed = srv.m_129783_().m_213780_().m_188503_(1_000_000);
        String problem = o.problem();
        // The size limit is checked only when the options report no other problem, so at most one
        // problem is shown.
        if (problem == null && o.size > Config.MAX_MAP_SIZE.get()) {
            problem = "size > " + Config.MAX_MAP_SIZE.get();
        }
        if (problem != null) return Component.m_237110_("message.rkdcommand.bad_options", problem);

        BattleManager.server = srv;
        // The id is taken before parcel generation, so a failed generation still uses up a number.
        Battle b = new Battle(nextId++, s, o, srv,
                m -> RkdCommand.LOGGER.info("[battle] {}", m.getString()));
        int parcel = am.generate(o, null, feedback, false);
        if (parcel < 0) return Component.m_237115_("message.rkdcommand.no_parcel");
        b.parcel = parcel;
        // Set before joining and announcing so join() and the team buttons find this battle.
        current = b;   // GENERATING already counts as running
        RkdCommand.LOGGER.info("[RKD] Command battle {} started: {} | map {}", b.id, s.encode(), o.encode());
        if (starter != null) {
            Component err = b.join(starter, starterTeam);
            // A failed join of the starter is reported to them, but the battle still starts.
            if (err != null) starter.m_213846_(err);
        }
        announce(srv, b);
        return null;
    }

    /** Invitation line: mode, map size and terrain plus one-click team join buttons. */
    static void announce(MinecraftServer srv, Battle b) {
        MutableComponent msg = Component.m_237110_("message.rkdcommand.battle.invite",
                        Component.m_237115_("battle.rkdcommand.mode." + b.settings.mode.id()),
                        b.map.size, Component.m_237115_("terrain.rkdcommand." + b.map.terrain.id()))
                .m_130940_(ChatFormatting.GOLD);
        for (int t = 0; t < b.teams; t++) {
            final int team = t;
            msg.m_130946_(" ").m_7220_(Component.m_237113_("[")
                    .m_7220_(Component.m_237115_("team.rkdcommand." + t))
                    .m_130946_("]").m_130938_(st -> st.m_131140_(Teams.CHAT[team % 8]).m_131162_(true)
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                    "/command battle join " + team))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237115_("message.rkdcommand.battle.click_join")))));
        }
        for (ServerPlayer p : srv.m_6846_().m_11314_()) p.m_213846_(msg);
    }

    /** Start from the lobby, after a permission check. */
    static void startFromLobby(ServerPlayer p, String spec, int team) {
        if (!CommandTree.allowed(p.m_20203_())) {
            p.m_213846_(Component.m_237115_("message.rkdcommand.no_permission"));
            return;
        }
        Component err = start(p.f_8924_, spec, p, team, p::m_213846_);
        if (err != null) p.m_213846_(err.m_6881_().m_130940_(ChatFormatting.RED));
    }

    /** Stop the running battle. */
    public static boolean stop() {
        Battle b = current();
        if (b == null) return false;
        b.broadcast(Component.m_237115_("message.rkdcommand.battle.stopped").m_130940_(ChatFormatting.RED));
        // finish runs while current still points at the battle; it is cleared afterwards.
        b.finish(true);
        current = null;
        return true;
    }

    static void tick() {
        ArenaManager am = ArenaManager.get();
        if (am != null) resetAfterGeneration.entrySet().removeIf(e -> {
            if (am.busy(e.getKey())) return false;
            ParcelRecord r = am.store().parcels.get(e.getKey());
            if (r != null && r.status == ParcelRecord.Status.ACTIVE) am.reset(e.getKey(), e.getValue());
            return true;
        });
        if (current == null) return;
        current.tick();
        if (current.phase == Battle.Phase.DONE) current = null;
    }

    /** Server stopping with a battle running: mark its active parcel dirty and drop the battle. */
    static void serverStopping() {
        if (current != null) {
            ArenaManager am = ArenaManager.get();
            // No arena manager or no parcel means there is nothing to mark.
            ParcelRecord r = am == null || current.parcel < 0 ? null
                    : am.store().parcels.get(current.parcel);
            if (r != null && r.status == ParcelRecord.Status.ACTIVE) {
                r.status = ParcelRecord.Status.DIRTY;
                am.markDirty();
            }
            // Marked DONE so any reference still held sees the battle as over.
            current.phase = Battle.Phase.DONE;
            current = null;
        }
        resetAfterGeneration.clear();
        server = null;
    }

    /**
     * Login: an entered member of a running battle respawns into it; otherwise a stashed inventory
     * is restored and the player leaves the battle and its team.
     */
    static void login(ServerPlayer p) {
        Battle b = current();
        // Only an entered member of a battle that is actually running is put back into it.
        if (b != null && b.isMember(p.m_20148_())
                && b.members.get(p.m_20148_()).entered && b.phase == Battle.Phase.RUNNING) {
            b.respawnNow(p, b.members.get(p.m_20148_()));
            return;
        }
        if (BattleStash.has(p)) {
            // Membership is dropped before restoring, so the returning player no longer counts for
            // the battle.
            if (b != null && b.isMember(p.m_20148_())) b.members.remove(p.m_20148_());
            BattleStash.restore(p);
            Teams.leave(p);
            p.m_213846_(Component.m_237115_("message.rkdcommand.battle.restored"));
        }
    }
}
