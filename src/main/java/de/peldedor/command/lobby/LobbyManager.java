/*
 * Runs the server side of the lobby on top of a RoomBook, which holds rooms, members and a version
 * counter. Dashboard actions arrive in act(), change the book, and trigger a broadcast whenever
 * the version moves. tick() times out players, starts rooms marked STARTING, polls the TD and
 * battle managers for games that ended, and also re-broadcasts every 100 ticks. Browsers get a
 * room list filtered per viewer, and room members get a full view of their room. The single
 * instance exists only between start() and stop(), so outside callers check get() for null.
 */
package de.peldedor.command.lobby;

import de.peldedor.command.RkdCommand;
import de.peldedor.command.battle.Battle;
import de.peldedor.command.battle.BattleManager;
import de.peldedor.command.meta.MetaCatalog;
import de.peldedor.command.meta.MetaProfiles;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.TdRules;
import de.peldedor.command.td.mc.TdConfig;
import de.peldedor.command.td.mc.TdManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Drives the room book: forwards dashboard actions, starts games through the
 * TD / battle managers, watches running games for their end and sends the
 * players back to their room, and broadcasts state when it changes and
 * every 100 ticks.
 */
public final class LobbyManager {
    /**
     * Null before start() and after stop().
     */
    private static LobbyManager instance;

    final MinecraftServer server;
    final RoomBook book = new RoomBook();
    /**
     * Players who get room list updates; entries are dropped on CLOSE, logout, or when the player
     * can no longer be found.
     */
    final Set<UUID> browsing = new HashSet<>();
    /**
     * Begins at -1 so a book version of 0 or more differs from it and causes a broadcast on the
     * first tick.
     */
    private int lastVersion = -1;
    private int ticks;

    private LobbyManager(MinecraftServer server) { this.server = server; }

    public static LobbyManager get() { return instance; }

    static void start(MinecraftServer s) { instance = new LobbyManager(s); }
    static void stop() { instance = null; }

    public RoomBook book() { return book; }

    /**
     * Looks up online players first and falls back to TdManager's test players; null if neither
     * has the UUID.
     */
    ServerPlayer player(UUID u) {
        ServerPlayer p = server.m_6846_().m_11259_(u);
        return p != null ? p : TdManager.TEST_PLAYERS.get(u);
    }

    /**
     * TD modes get nine keys and other modes an empty map; TD_ENDLESS differs only by
     * difficulty=endless. Insertion order is kept, so the encoded string has a fixed key order.
     */
    static Map<String, String> defaults(Room.Mode mode) {
        Map<String, String> m = new LinkedHashMap<>();
        if (mode.td) {
            m.put("difficulty", mode == Room.Mode.TD_ENDLESS ? "endless" : "normal");
            m.put("waves", "0");
            m.put("gold", "shared");
            m.put("auto", "auto");
            m.put("fair", "false");
            m.put("meta", "true");
            m.put("map", "klassisch");
            m.put("towers", "classic");
            m.put("theme", "auto");
        }
        return m;
    }

    // ─── settings encoding ─────────────────────────────────
    public static String encode(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (var e : m.entrySet()) {
            if (sb.length() > 0) sb.append(';');
            sb.append(e.getKey()).append('=').append(e.getValue().replace(";", ","));
        }
        return sb.toString();
    }

    /**
     * Pieces without '=' or starting with '=' are dropped, key and value are trimmed, and a later
     * duplicate key overwrites an earlier one. Only the first '=' splits, so "a=b=c" maps a to
     * "b=c"; an empty input gives an empty map.
     */
    public static Map<String, String> decode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s.split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
        }
        return m;
    }

    /** Reduce a game result string to a chat-friendly summary. */
    static String shortResult(String result) {
        if (result == null) return "";
        String[] p = result.split("\\|");
        if (p.length >= 6 && p[0].equals("td")) {
            return (p[1].equals("won") ? "✔ " : "✘ ") + p[2] + "/"
                    + (p[3].equals("0") ? "∞" : p[3]) + "  ♥ " + p[4] + "  ⚔ " + p[5];
        }
        return "";
    }

    // ─── tick + broadcast ──────────────────────────────────
    void tick() {
        ticks++;
        // timeouts reported by the book
        for (UUID u : book.tick()) {
            ServerPlayer p = player(u);
            if (p != null) LobbyNet.send(p, new LobbyNet.NoRoom("timeout"));
        }
        // start & room phases — poll game managers for results
        for (Room r : new ArrayList<>(book.rooms())) {
            // Rooms marked STARTING are started here on the next tick rather than inside the call
            // that set the state.
            if (r.state == Room.State.STARTING) { startGame(r); continue; }
            if (r.state != Room.State.RUNNING) continue;
            // detect running games that have ended
            boolean alive;
            String result = null;
            if (r.mode.td) {
                alive = TdManager.get() != null && TdManager.get().alive(r.gameId);
                // The result is fetched only when the TD manager exists, so a missing manager ends
                // the room with a null result.
                if (!alive && TdManager.get() != null) result = TdManager.get().result(r.gameId);
            } else {
                Battle b = BattleManager.current();
                // A battle counts as running only while it is the current battle and carries this
                // room's game id.
                alive = b != null && b.id == r.gameId;
                if (!alive) result = "battle";
            }
            if (!alive) {
                book.ended(r, result);
                r.say("■ " + shortResult(result));
                for (var m : r.members.values()) {
                    ServerPlayer p = player(m.id);
                    // Open(1) returns each member's screen to their room after the game.
                    if (p != null) LobbyNet.send(p, new LobbyNet.Open(1));
                }
            }
        }
        // Sends on any book change, and every 100 ticks even without one.
        if (book.version != lastVersion || ticks % 100 == 0) {
            lastVersion = book.version;
            broadcast();
        }
    }

    void broadcast() {
        // Iterates a copy so players who can't be found can be removed during the loop.
        for (UUID u : new ArrayList<>(browsing)) {
            ServerPlayer p = player(u);
            if (p == null) { browsing.remove(u); continue; }
            LobbyNet.send(p, rooms(p));
        }
        for (Room r : book.rooms()) {
            for (var m : r.members.values()) {
                ServerPlayer p = player(m.id);
                // Each member gets their own view because it includes the viewer's UUID.
                if (p != null) LobbyNet.send(p, view(r, p));
            }
        }
    }

    LobbyNet.Rooms rooms(ServerPlayer viewer) {
        List<LobbyNet.Summary> l = new ArrayList<>();
        for (Room r : book.rooms()) {
            // A private room is listed only for its members and invited players.
            if (!r.isPublic && !r.members.containsKey(viewer.m_20148_())
                    && !r.invited.contains(viewer.m_20148_())) continue;
            var host = r.members.get(r.host);
            // "?" stands in for a host who is not among the members.
            l.add(new LobbyNet.Summary(r.id, r.name, host == null ? "?" : host.name,
                    r.mode.id(), r.setting("map", ""), r.setting("towers", ""),
                    r.setting("difficulty", ""), r.members.size(), r.maxPlayers,
                    r.state.name().toLowerCase(Locale.ROOT), r.locked(), r.isPublic));
        }
        var prof = MetaProfiles.get(viewer);
        Room mine = book.roomOf(viewer.m_20148_());
        // -1 tells the client the viewer is in no room.
        return new LobbyNet.Rooms(l, prof.coins, prof.level(), mine == null ? -1 : mine.id);
    }

    LobbyNet.RoomView view(Room r, ServerPlayer viewer) {
        List<LobbyNet.MemberView> ms = new ArrayList<>();
        for (var m : r.members.values())
            ms.add(new LobbyNet.MemberView(m.id.toString(), m.name, m.team, m.ready, m.online,
                    MetaProfiles.title(m.id, m.name)));
        return new LobbyNet.RoomView(r.id, r.name, r.host.toString(), r.mode.id(),
                encode(r.settings), r.maxPlayers, r.locked(), r.isPublic,
                r.state.name().toLowerCase(Locale.ROOT), ms, new ArrayList<>(r.chat),
                r.lastResult, viewer.m_20148_().toString());
    }

    // ─── server entry points (network + commands) ──────────
    public void open(ServerPlayer p) {
        browsing.add(p.m_20148_());
        LobbyNet.send(p, rooms(p));
        Room r = book.roomOf(p.m_20148_());
        if (r != null) LobbyNet.send(p, view(r, p));
        LobbyNet.send(p, new LobbyNet.Open(r != null ? 1 : 0));
    }

    void error(ServerPlayer p, String key) {
        // A null key means success, so nothing is shown.
        if (key != null)
            p.m_5661_(Component.m_237115_("lobby.rkdcommand.error." + key)
                    .m_130940_(ChatFormatting.RED), true);
    }

    void act(ServerPlayer p, LobbyNet.Act m) {
        // An out-of-range kind is clamped to the nearest valid one, so -3 becomes the first kind
        // and 99 the last, instead of throwing.
        LobbyNet.Kind k = LobbyNet.Kind.values()[Math.max(0,
                Math.min(LobbyNet.Kind.values().length - 1, m.kind()))];
        UUID u = p.m_20148_();
        String name = p.m_36316_().getName();
        String err = null;
        switch (k) {
            case LIST -> {
                browsing.add(u);
                LobbyNet.send(p, rooms(p));
                Room r = book.roomOf(u);
                if (r != null) LobbyNet.send(p, view(r, p));
            }
            case OPEN -> open(p);
            case CLOSE -> browsing.remove(u);
            case CREATE -> {
                Room.Mode mode = Room.Mode.parse(m.a());
                Room r = book.create(u, name, m.b(), mode);
                // New rooms get the defaults for their mode before the creator first sees them.
                r.settings.putAll(defaults(mode));
                LobbyNet.send(p, view(r, p));
                LobbyNet.send(p, new LobbyNet.Open(1));
            }
            case JOIN -> {
                err = book.join(u, name, m.room(), m.a());
                if (err == null) {
                    Room r = book.room(m.room());
                    // Joining a game already running also puts the player into it.
                    if (r.state == Room.State.RUNNING) joinRunning(r, p);
                    LobbyNet.send(p, view(r, p));
                    LobbyNet.send(p, new LobbyNet.Open(1));
                }
            }
            case SPECTATE -> {
                Room r = book.room(m.room());
                if (r == null || r.state != Room.State.RUNNING) { err = "not_running"; break; }
                // Only TD games can be spectated.
                if (!r.mode.td) { err = "no_spectate"; break; }
                if (TdManager.get() == null
                        || !TdManager.get().spectate(r.gameId, p)) err = "not_running";
            }
            case LEAVE -> {
                err = book.leave(u);
                // NoRoom("left") is sent even when the book reports an error.
                LobbyNet.send(p, new LobbyNet.NoRoom("left"));
            }
            // Only the text "1" means ready; anything else means not ready.
            case READY -> err = book.setReady(u, m.a().equals("1"));
            case TEAM -> {
                try { err = book.setTeam(u, Integer.parseInt(m.a())); }
                catch (NumberFormatException e) { err = "bad"; }
            }
            case SETTINGS -> {
                // mode switch carries defaults for the new mode
                Map<String, String> s = decode(m.a());
                // Keys starting with '_' are control fields taken out of the map, so only the rest
                // is stored as room settings.
                Room.Mode mode = s.containsKey("_mode") ? Room.Mode.parse(s.remove("_mode")) : null;
                int max = parseInt(s.remove("_max"), 0);
                String pw = s.remove("_pw");
                // A missing _public counts as public; only the exact text "false" makes the room
                // private.
                boolean pub = !"false".equals(s.remove("_public"));
                String rn = s.remove("_name");
                Room r = book.roomOf(u);
                // On a real mode change the sent values sit on top of the new mode's defaults.
                // Example: switching to TD_ENDLESS with only map=x sent gives all nine TD defaults
                // with difficulty=endless and map=x.
                if (r != null && mode != null && mode != r.mode) {
                    Map<String, String> d = defaults(mode);
                    d.putAll(s);
                    s = d;
                }
                err = book.settings(u, mode, s, max, pw, pub, rn);
            }
            case KICK -> {
                try {
                    UUID t = UUID.fromString(m.a());
                    err = book.kick(u, t);
                    ServerPlayer tp = player(t);
                    // The kicked player is told only when the kick succeeded and they can be
                    // found.
                    if (err == null && tp != null) LobbyNet.send(tp, new LobbyNet.NoRoom("kicked"));
                } catch (IllegalArgumentException e) { err = "bad"; }
            }
            case HOST -> {
                try { err = book.transferHost(u, UUID.fromString(m.a())); }
                catch (IllegalArgumentException e) { err = "bad"; }
            }
            case INVITE -> {
                // The target is looked up from the trimmed text; not finding one gives
                // "no_player".
                ServerPlayer t = server.m_6846_().m_11255_(m.a().trim());
                if (t == null) { err = "no_player"; break; }
                err = book.invite(u, t.m_20148_());
                if (err == null) invite(book.roomOf(u), p, t);
            }
            case START -> {
                err = book.start(u, m.a().equals("force"));
                // A successful START launches the game at once rather than waiting for tick().
                if (err == null) startGame(book.roomOf(u));
            }
            case CHAT -> {
                Room r = book.roomOf(u);
                // Chat text is cut to 200 characters and blank text is dropped; the version bump
                // makes the message reach everyone below.
                String text = m.a().length() > 200 ? m.a().substring(0, 200) : m.a();
                if (r != null && !text.isBlank()) {
                    r.say(name + ": " + text);
                    book.version++;
                }
            }
            case META -> LobbyNet.send(p, new LobbyNet.Meta(MetaProfiles.get(p).toJson()));
            case META_BUY -> {
                err = MetaProfiles.buy(p, m.a());
                // Meta errors get a "meta_" prefix to pick their own translation keys, and the
                // profile is sent back either way so the client stays current.
                if (err != null) err = "meta_" + err;
                LobbyNet.send(p, new LobbyNet.Meta(MetaProfiles.get(p).toJson()));
            }
            case META_SELECT -> {
                err = MetaProfiles.select(p, m.a(), m.b());
                if (err != null) err = "meta_" + err;
                LobbyNet.send(p, new LobbyNet.Meta(MetaProfiles.get(p).toJson()));
                // The version is bumped because member views show titles taken from the profiles.
                book.version++;
            }
        }
        error(p, err);
        // Sends any change made by this action at once instead of on the next tick.
        if (book.version != lastVersion) { lastVersion = book.version; broadcast(); }
    }

    static int parseInt(String s, int def) {
        // A null or non-numeric string yields the default.
        try { return s == null ? def : Integer.parseInt(s); }
        catch (NumberFormatException e) { return def; }
    }

    void invite(Room r, ServerPlayer from, ServerPlayer to) {
        // Sends both a network invite and a chat line whose clickable part runs the lobby accept
        // command for this room.
        LobbyNet.send(to, new LobbyNet.Invite(r.id, r.name, from.m_36316_().getName()));
        to.m_213846_(Component.m_237110_("lobby.rkdcommand.invite",
                        from.m_36316_().getName(), r.name,
                        Component.m_237115_("lobby.rkdcommand.mode." + r.mode.id())).m_130946_(" ")
                .m_7220_(Component.m_237115_("lobby.rkdcommand.invite_click").m_130938_(st ->
                        st.m_131140_(ChatFormatting.AQUA).m_131162_(true)
                                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                        "/command lobby accept " + r.id))
                                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                        Component.m_237115_("lobby.rkdcommand.invite_hover")))))
                .m_130940_(ChatFormatting.GOLD));
    }

    // invite-click shortcut from commands
    public void accept(ServerPlayer p, int roomId) {
        // An accepted invite goes through the normal JOIN path with empty text fields, so the same
        // checks and follow-up messages apply.
        act(p, new LobbyNet.Act(LobbyNet.Kind.JOIN.ordinal(), roomId, "", ""));
    }

    // ─── game starts ───────────────────────────────────────
    void joinRunning(Room r, ServerPlayer p) {
        if (r.mode.td) {
            if (TdManager.get() != null) TdManager.get().addPlayer(r.gameId, p);
        } else {
            Battle b = BattleManager.current();
            // Joins the battle on the team the member holds in the room, and only if the current
            // battle is this room's game.
            if (b != null && b.id == r.gameId) b.join(p, r.members.get(p.m_20148_()).team);
        }
    }

    /** Host first, then the other online members; start the game and announce failures. */
    void startGame(Room r) {
        // With the host added first, the first list entry is the host when online, which startTd
        // and startBattle rely on for solo play, session id and battle owner.
        List<ServerPlayer> ps = new ArrayList<>();
        ServerPlayer host = player(r.host);
        if (host != null) ps.add(host);
        for (var m : r.members.values()) {
            if (m.id.equals(r.host) || !m.online) continue;
            ServerPlayer p = player(m.id);
            if (p != null) ps.add(p);
        }
        // With nobody online the room is ended without a result.
        if (ps.isEmpty()) { book.ended(r, null); return; }
        String err = r.mode.td ? startTd(r, ps) : startBattle(r, ps);
        if (err != null) {
            book.ended(r, null);
            r.say("⚠ " + Component.m_237115_(err).getString());
            for (ServerPlayer p : ps)
                p.m_213846_(Component.m_237115_(err)
                        .m_130940_(ChatFormatting.RED));
        }
        // Every start attempt is logged, whether it worked or not.
        RkdCommand.LOGGER.info("[RKD] Lobby room {} ({}) start: {}", r.id, r.mode.id(),
                err == null ? "ok" : err);
    }

    String startTd(Room r, List<ServerPlayer> ps) {
        // solo mode plays with the first player only
        if (r.mode == Room.Mode.TD_SOLO) ps = List.of(ps.get(0));
        TdRules rules;
        // Any runtime error while building rules from the settings turns into the "bad" error.
        try {
            rules = TdRules.preset(TdRules.Difficulty.parse(r.setting("difficulty", "normal")));
            int waves = parseInt(r.setting("waves", "0"), 0);
            // A wave count of 0 or less keeps the preset's number of waves.
            if (waves > 0) rules.waves = waves;
            rules.goldMode = "player".equals(r.setting("gold", "shared"))
                    ? TdRules.GoldMode.PLAYER : TdRules.GoldMode.SHARED;
            String auto = r.setting("auto", "auto");
            // "auto" enables auto start only with more than one player and COOP_AUTOSTART set;
            // "on" enables it and any other value disables it.
            rules.autoStart = auto.equals("auto")
                    ? (ps.size() > 1 && TdConfig.COOP_AUTOSTART.get()) : auto.equals("on");
            rules.map = r.setting("map", "klassisch");
            rules.towerSet = r.setting("towers", "classic");
            rules.fair = Boolean.parseBoolean(r.setting("fair", "false"));
            rules.meta = Boolean.parseBoolean(r.setting("meta", "true"));
        } catch (RuntimeException e) {
            return "lobby.rkdcommand.error.bad";
        }
        String theme = r.setting("theme", "auto");
        // "auto" takes the theme of the chosen map from the built-in TD data.
        if (theme.equals("auto")) theme = TdData.builtin().map(rules.map).theme;
        TdManager tm = TdManager.get();
        if (tm == null) return "lobby.rkdcommand.error.not_running";
        String err = tm.start(ps, rules, theme, s -> {});
        if (err != null) return err;
        // The room remembers the session of the first player, which tick() later polls.
        book.running(r, tm.sessionIdOf(ps.get(0).m_20148_()));
        return null;
    }

    String startBattle(Room r, List<ServerPlayer> ps) {
        String mode = switch (r.mode) {
            case BATTLE_CONQUEST -> "conquest";
            case BATTLE_BASES -> "bases";
            // Any non-battle mode other than conquest and bases runs as "tdm".
            default -> "tdm";
        };
        // The first online player starts the battle, which is the room host only when the host is
        // online.
        ServerPlayer host = ps.get(0);
        Component err = BattleManager.start(server, "mode=" + mode, host,
                r.members.get(host.m_20148_()).team, s -> {});
        if (err != null) return err.getString();
        Battle b = BattleManager.current();
        if (b == null) return "lobby.rkdcommand.error.bad";
        for (int i = 1; i < ps.size(); i++)
            b.join(ps.get(i), r.members.get(ps.get(i).m_20148_()).team);
        book.running(r, b.id);
        return null;
    }

    // ─── login / logout ────────────────────────────────────
    void login(ServerPlayer p) {
        book.online(p.m_20148_(), true);
        // The console item is handed out once per player, tracked by a flag in the player's
        // persistent data.
        if (TdConfig.GIVE_CONSOLE.get() && !p.getPersistentData().m_128471_("rkdcommand.console")) {
            p.getPersistentData().m_128379_("rkdcommand.console", true); // given only once
            p.m_150109_().m_36054_(new ItemStack(LobbyRegistry.CONSOLE.get()));
        }
        Room r = book.roomOf(p.m_20148_());
        // A returning member is sent their room view straight away.
        if (r != null) LobbyNet.send(p, view(r, p));
    }

    void logout(ServerPlayer p) {
        browsing.remove(p.m_20148_());
        // Only the lobby's online flag changes; any running game is left as it is.
        book.online(p.m_20148_(), false); // game state untouched
    }

    static MetaCatalog catalog() { return MetaCatalog.builtin(); }
}
