/*
 * Keeps the server's one live set of tower defense sessions, keyed by an increasing id, and
 * connects them to the rest of the mod. TdEvents calls start and stop around the server's life,
 * tick once per server tick and login on each join. Commands, the lobby and network handlers go
 * through start, startFromLobby, action, leave, addPlayer and spectate. A player counts as in a
 * session while listed in its players and not in its left set, and every lookup walks the sessions
 * in creation order. finish removes a session and closes it, and a session that throws during tick
 * is ended the same way.
 */
package de.peldedor.command.td.mc;

import de.peldedor.command.RkdCommand;
import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.arena.ParcelRecord;
import de.peldedor.command.meta.MetaPerks;
import de.peldedor.command.meta.MetaProfiles;
import de.peldedor.command.td.TdRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Owns all running games, routes network actions to them and drives them from
 *  the server tick. */
public final class TdManager {
    /**
     * Set by start and cleared by stop, so it is null outside a running server; this is why
     * callers check get() before use.
     */
    private static TdManager instance;
    /** Test hook: players registered by tests. */
    public static final java.util.Map<java.util.UUID, ServerPlayer> TEST_PLAYERS = new java.util.HashMap<>();

    final MinecraftServer server;
    /**
     * Insertion order keeps ticking and lookups in creation order.
     */
    final Map<Integer, TdSession> sessions = new LinkedHashMap<>();
    /** Result lines of ended games, by session id. */
    final Map<Integer, String> results = new HashMap<>();
    /**
     * Ids start at 1 for each manager instance and are never reused within it, even when a start
     * fails after taking one.
     */
    private int nextId = 1;

    private TdManager(MinecraftServer server) {
        this.server = server;
    }

    public static TdManager get() {
        return instance;
    }

    /**
     * A new manager replaces any old instance with empty sessions. Any active arena parcel whose
     * option text contains " td=true" is then reset, because no session exists to own it; the
     * reset callback's messages are ignored.
     */
    static void start(MinecraftServer server) {
        instance = new TdManager(server);
        var am = ArenaManager.get();
        if (am == null) {
            return;
        }
        for (ParcelRecord r : am.active()) {
            if (r.options.contains(" td=true")) {
                RkdCommand.LOGGER.info("[RKD] Command TD: resetting leftover tower defense parcel {}", r.index);
                am.reset(r.index, m -> {
                });
            }
        }
    }

    static void stop() {
        if (instance == null) {
            return;
        }
        // Works on a copy of the sessions. Restoring players is wrapped per session, so a failure
        // still lets that session's parcel, and those of later sessions, be marked DIRTY.
        for (TdSession s : new ArrayList<>(instance.sessions.values())) {
            try {
                for (ServerPlayer p : s.online()) {
                    TdStash.restore(p);
                }
            } catch (RuntimeException e) {
                RkdCommand.LOGGER.warn("TD: could not restore players on stop (restored at next login)", e);
            }
            // mark the game's parcel dirty
            var am = ArenaManager.get();
            // A parcel index below 0 skips the lookup, so no parcel is marked.
            ParcelRecord r = am != null && s.parcel >= 0 ? am.store().parcels.get(s.parcel) : null;
            if (r != null) {
                r.status = ParcelRecord.Status.DIRTY;
                am.markDirty();
            }
        }
        // Sessions are dropped here without finish or close; players whose restore failed are
        // handled by login on their next join.
        instance.sessions.clear();
        instance = null;
    }

    // --- queries -----------------------------------------------------------

    public List<TdSession> sessions() {
        return new ArrayList<>(sessions.values());
    }

    public TdSession sessionOf(UUID u) {
        for (TdSession s : sessions.values()) {
            if (s.players.contains(u) && !s.left.contains(u)) {
                return s;
            }
        }
        return null;
    }

    public TdSession session(int id) {
        return sessions.get(id);
    }

    public int sessionIdOf(UUID u) {
        TdSession s = sessionOf(u);
        return s == null ? -1 : s.id;
    }

    public boolean alive(int id) {
        return sessions.containsKey(id);
    }

    public String result(int id) {
        return results.get(id);
    }

    /** Bring a player into a session that has not ended yet. */
    public boolean addPlayer(int id, ServerPlayer p) {
        TdSession s = sessions.get(id);
        // Refused for an unknown id, an ENDED session, or a player already counted in any session;
        // every other state accepts.
        if (s == null || s.state == TdSession.State.ENDED || sessionOf(p.m_20148_()) != null) {
            return false;
        }
        s.addPlayer(p);
        return true;
    }

    /** Watch a running game as a spectator. */
    public boolean spectate(int id, ServerPlayer p) {
        TdSession s = sessions.get(id);
        // Unlike addPlayer, only RUNNING sessions take spectators.
        if (s == null || s.state != TdSession.State.RUNNING || sessionOf(p.m_20148_()) != null) {
            return false;
        }
        s.spectate(p);
        return true;
    }

    public boolean spectating(UUID u) {
        for (TdSession s : sessions.values()) {
            if (s.spectators.contains(u)) {
                return true;
            }
        }
        return false;
    }

    // --- tick --------------------------------------------------------------

    void tick() {
        // Iterates a copy because finish removes entries from the map during the loop; a crashing
        // session ends alone and the rest still tick.
        for (TdSession s : new ArrayList<>(sessions.values())) {
            try {
                s.tick();
            } catch (RuntimeException e) {
                RkdCommand.LOGGER.error("TD game #{} crashed – ending it", s.id, e);
                for (ServerPlayer p : s.online()) {
                    p.m_213846_(Component.m_237115_("td.rkdcommand.msg.crashed").m_130940_(ChatFormatting.RED));
                }
                finish(s);
            }
        }
    }

    // --- lifecycle ---------------------------------------------------------

    /** Lock the players in and generate the parcel. @return an error key on
     *  refusal, null on success. */
    public String start(List<ServerPlayer> participants, TdRules rules, String theme, Consumer<Component> feedback) {
        // Each refusal returns a translation key before a session is created; the already-in-game
        // and bad-rules cases also send a detail line through feedback.
        if (ArenaManager.get() == null || ArenaManager.get().arena() == null) {
            return "td.rkdcommand.msg.no_arena";
        }
        if (participants.isEmpty()) {
            return "td.rkdcommand.msg.no_players";
        }
        // MAX_GAMES counts every session in the map, including ones still generating.
        if (sessions.size() >= TdConfig.MAX_GAMES.get()) {
            return "td.rkdcommand.msg.too_many";
        }
        for (ServerPlayer p : participants) {
            if (sessionOf(p.m_20148_()) != null) {
                feedback.accept(Component.m_237110_("td.rkdcommand.msg.already", p.m_36316_().getName()));
                return "td.rkdcommand.msg.already_any";
            }
        }
        // The player count is written before problem() so that validation sees it.
        rules.players = participants.size();
        String problem = rules.problem();
        if (problem != null) {
            feedback.accept(Component.m_237113_(problem));
            return "td.rkdcommand.msg.bad_rules";
        }
        if (rules.meta && MetaProfiles.enabled()) {
            // apply the players' meta perks; their relic pools join the base pool
            MetaPerks.Applied applied = MetaProfiles.applyFor("td", participants, rules.fair);
            rules.perkStartGold = applied.get("start_gold");
            rules.perkLives = applied.getInt("lives");
            rules.perkUpgradeDiscount = applied.get("upgrade_discount");
            rules.perkInterestCap = applied.getInt("interest_cap");
            rules.perkRelicChoices = applied.getInt("relic_choices");
            rules.perkFreeRerolls = applied.getInt("free_rerolls");
            // Example: applied pools "x" and "y" give relicPools "base,x,y"; with no pools it
            // stays "base".
            StringBuilder pools = new StringBuilder("base");
            for (String pool : applied.pools) {
                pools.append(',').append(pool);
            }
            rules.relicPools = pools.toString();
        }
        long seed = server.m_129783_().m_213780_().m_188503_(1_000_000);
        // The id is taken before begin, so a failed begin leaves a gap in the ids; the first
        // participant's id is also handed in on its own.
        TdSession s = new TdSession(this, nextId++, rules, theme, participants.get(0).m_20148_(), participants, seed);
        if (!s.begin(participants.get(0))) {
            return "td.rkdcommand.msg.no_parcel";
        }
        // Registered only after begin succeeds, so a failed start never ticks and never holds its
        // players.
        sessions.put(s.id, s);
        for (ServerPlayer p : participants) {
            p.m_213846_(Component.m_237110_("td.rkdcommand.msg.starting",
                    Component.m_237115_("td.rkdcommand.difficulty." + rules.difficulty.id()),
                    rules.endless() ? "∞" : String.valueOf(rules.waves),
                    participants.size())
                    .m_130940_(ChatFormatting.AQUA));
        }
        RkdCommand.LOGGER.info("[RKD] Command TD #{} starting for {}: {}",
                s.id, s.names, rules.encode());
        return null;
    }

    /** Lobby start: the host starts for themselves, optionally together with
     *  players standing nearby (coop). The rules text comes from the lobby. */
    void startFromLobby(ServerPlayer p, TdNet.Start m) {
        if (!TdCommands.mayStart(p.m_20203_())) {
            p.m_213846_(Component.m_237115_("td.rkdcommand.msg.no_permission"));
            return;
        }
        TdRules r;
        try {
            r = TdRules.parse(m.rules());
        } catch (RuntimeException e) {
            // String.valueOf turns an exception without a message into the text "null" instead of
            // throwing.
            p.m_213846_(Component.m_237113_(String.valueOf(e.getMessage())));
            return;
        }
        List<ServerPlayer> ps = new ArrayList<>();
        ps.add(p);
        if (m.nearby()) {
            for (ServerPlayer o : p.m_284548_().m_6907_()) {
                // Picks other players within 16 of the host who are not already in a session, and
                // caps the group at eight including the host; with ten eligible players nearby,
                // the host plays with the first seven found.
                if (o != p && o.m_20270_(p) <= 16 && sessionOf(o.m_20148_()) == null && ps.size() < 8) {
                    ps.add(o);
                }
            }
        }
        // coop uses the configured auto start unless the rules carry an explicit auto=
        if (ps.size() > 1 && !m.rules().contains("auto=")) {
            r.autoStart = TdConfig.COOP_AUTOSTART.get();
        }
        // start has already sent refusal details through feedback; here the returned key itself is
        // shown in red.
        String err = start(ps, r, TdCommands.theme(m.theme(), r), p::m_213846_);
        if (err != null) {
            p.m_213846_(Component.m_237115_(err).m_130940_(ChatFormatting.RED));
        }
    }

    /** Route a C2S game action to the player's own session. */
    void action(ServerPlayer p, TdNet.Action m) {
        // Actions from players outside any session are dropped silently.
        TdSession s = sessionOf(p.m_20148_());
        if (s != null) {
            s.action(p, m);
        }
    }

    // --- leaving -----------------------------------------------------------

    /** Leave the game as a player, or drop out as a spectator. */
    public void leave(ServerPlayer p) {
        // Spectators are checked first and handled by unspectate, so a spectator is never routed
        // to a session's leave.
        for (TdSession sp : sessions.values()) {
            if (sp.spectators.contains(p.m_20148_())) {
                sp.unspectate(p);
                return;
            }
        }
        TdSession s = sessionOf(p.m_20148_());
        if (s != null) {
            s.leave(p);
        } else {
            TdStash.restore(p); // stash without a live session: just restore
        }
    }

    // --- endings -----------------------------------------------------------

    public void finish(TdSession s) {
        // Returning early makes finish idempotent, so through this method close runs at most once
        // per session.
        if (sessions.remove(s.id) == null) {
            return;
        }
        s.close();
        RkdCommand.LOGGER.info("[RKD] Command TD #{} closed", s.id);
    }

    void remove(TdSession s) {
        // Unlike finish, this drops the session without calling close.
        sessions.remove(s.id);
    }

    // --- login safety ------------------------------------------------------

    void login(ServerPlayer p) {
        TdSession s = sessionOf(p.m_20148_());
        // A RUNNING session either places the player for the first time or, on reconnect, rebuilds
        // builder mode and resends the game state.
        if (s != null && s.state == TdSession.State.RUNNING) {
            if (!s.entered.contains(p.m_20148_())) {
                s.enter(p); // not entered yet
            } else {
                s.builderMode(p); // reconnect
                s.sync(p);
            }
            return;
        }
        if (s != null && s.state == TdSession.State.GENERATING) {
            return; // still generating
        }
        // Reached with no session or an ENDED one; this restores anyone whose stash is still held,
        // for example after a failed restore in stop.
        if (TdStash.has(p)) {
            TdStash.restore(p);
            p.m_213846_(Component.m_237115_("td.rkdcommand.msg.restored").m_130940_(ChatFormatting.GRAY));
        }
    }

    // --- helpers -----------------------------------------------------------

    static String lower(Enum<?> e) {
        return e.name().toLowerCase(Locale.ROOT);
    }
}
