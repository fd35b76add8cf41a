/*
 * Builds the /td Brigadier tree and routes each subcommand to the TdManager instance, which owns
 * the running sessions. The root is visible to anyone who passes mayStart or inGame, and
 * subcommands add their own requires checks. The start path takes a difficulty preset, an optional
 * wave count and a free-form token string. It turns each token into players or rule changes, fills
 * gold mode and autostart from TdConfig when they were not given, and passes everything to
 * TdManager.start. The start, leave, stop, pause, next and list executors return 0 when
 * TdManager.get() is null.
 */
package de.peldedor.command.td.mc;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import de.peldedor.command.lobby.LobbyCommands;
import de.peldedor.command.sim.map.Theme;
import de.peldedor.command.td.TdRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /td start OPTIONEN | lobby | list | leave | next | pause | stop.
 */
public final class TdCommands {
    private TdCommands() {}

    /**
     * True only when the source's entity is a ServerPlayer, so any non-player source is refused.
     */
    public static boolean mayUse(CommandSourceStack s) {
        return s.m_81373_() instanceof ServerPlayer;
    }

    /**
     * Checks run in order. The level-2 permission passes at once, and non-player sources fail. The
     * owner check that addPlayers treats as the singleplayer owner passes next. Only after that
     * does the configured Permission decide: OPS adds nobody beyond those earlier passes, and
     * CREATIVE admits only players passing m_7500_.
     */
    public static boolean mayStart(CommandSourceStack s) {
        if (s.m_6761_(2)) return true;
        if (!(s.m_81373_() instanceof ServerPlayer p)) return false;
        if (s.m_81377_().m_7779_(p.m_36316_())) return true;
        return switch (TdConfig.PERMISSION.get()) {
            case EVERYONE -> true;
            case CREATIVE -> p.m_7500_();
            case OPS -> false;
        };
    }

    /**
     * Lets a player who has joined someone else's game reach /td to leave, pause, skip ahead or
     * stop without start rights. The null check on the manager comes before sessionOf is called.
     */
    static boolean inGame(CommandSourceStack s) {
        return s.m_81373_() instanceof ServerPlayer p && TdManager.get() != null && TdManager.get().sessionOf(p.m_20148_()) != null;
    }

    /**
     * Because start and lobby repeat mayStart, a player admitted only through inGame reaches
     * leave, stop, pause, next and list. A bare start means "normal" difficulty with the preset
     * wave count. A waves value of 0, within the allowed 0..500, also keeps the preset count,
     * because start only overrides when waves > 0. Stopping by id needs level 2.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.m_82127_("td")
                .requires(s -> mayStart(s) || inGame(s))
                .then(Commands.m_82127_("start").requires(TdCommands::mayStart)
                        .executes(c -> start(c, "normal", 0, ""))
                        .then(Commands.m_82129_("difficulty", StringArgumentType.word())
                                .suggests((c, b) -> suggest(b, DIFFS))
                                .executes(c -> start(c, StringArgumentType.getString(c, "difficulty"), 0, ""))
                                .then(Commands.m_82129_("waves", IntegerArgumentType.integer(0, 500))
                                        .executes(c -> start(c, StringArgumentType.getString(c, "difficulty"),
                                                IntegerArgumentType.getInteger(c, "waves"), ""))
                                        .then(Commands.m_82129_("players_and_options", StringArgumentType.greedyString())
                                                .suggests(TdCommands::suggestOptions)
                                                .executes(c -> start(c, StringArgumentType.getString(c, "difficulty"),
                                                        IntegerArgumentType.getInteger(c, "waves"),
                                                        StringArgumentType.getString(c, "players_and_options")))))))
                .then(Commands.m_82127_("lobby").requires(TdCommands::mayStart)
                        .executes(c -> {
                            // Opens the client lobby for the executing player, seeded with the
                            // encoded NORMAL preset. No manager is needed for this.
                            TdNet.send(c.getSource().m_81375_(),
                                    new TdNet.OpenLobby(TdRules.preset(TdRules.Difficulty.NORMAL).encode()));
                            return 1;
                        }))
                .then(Commands.m_82127_("leave")
                        .executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            if (TdManager.get() == null) return 0;
                            TdManager.get().leave(p);
                            return 1;
                        }))
                .then(Commands.m_82127_("stop")
                        .executes(c -> stop(c, -1))
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                                .requires(s -> s.m_6761_(2))
                                .executes(c -> stop(c, IntegerArgumentType.getInteger(c, "id")))))
                .then(Commands.m_82127_("pause")
                        .executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            if (TdManager.get() == null) return 0;
                            // Pause and next are wrapped as a TdNet.Action carrying the kind's
                            // ordinal and a zero or empty payload, so the manager handles them
                            // through its ordinary action method.
                            TdManager.get().action(p, new TdNet.Action(TdNet.Kind.PAUSE.ordinal(), 0, 0, ""));
                            return 1;
                        }))
                .then(Commands.m_82127_("next")
                        .executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            if (TdManager.get() == null) return 0;
                            TdManager.get().action(p, new TdNet.Action(TdNet.Kind.NEXT_WAVE.ordinal(), 0, 0, ""));
                            return 1;
                        }))
                .then(Commands.m_82127_("list").executes(TdCommands::list));
    }

    /**
     * Der Befehlsbaum der Lobby | The lobby command tree, built by LobbyCommands.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> lobby() {
        return LobbyCommands.build();
    }

    /**
     * Suggestions only; whether a word is accepted is decided by TdRules.Difficulty.parse inside
     * start.
     */
    private static final List<String> DIFFS = List.of("leicht", "normal", "schwer", "albtraum", "endlos", "easy", "hard", "nightmare", "endless");
    /**
     * Lowercases the typed text with Locale.ROOT and offers each option that starts with it. Empty
     * input offers the whole list.
     */
    static CompletableFuture<Suggestions> suggest(SuggestionsBuilder b, List<String> options) {
        String rem = b.getRemaining().toLowerCase(Locale.ROOT);
        for (String o : options) if (o.startsWith(rem)) b.suggest(o);
        return b.buildFuture();
    }

    /**
     * Completes only the last space-separated word of the greedy argument. Example: remaining
     * "alice gold=s" gives sp=5, head "alice " and tail "gold=s". The new builder starts 6
     * characters further on, so "gold=shared" replaces only the tail. Unlike suggest, matching
     * here is case-sensitive.
     */
    static CompletableFuture<Suggestions> suggestOptions(CommandContext<CommandSourceStack> c, SuggestionsBuilder b) {
        String rem = b.getRemaining();
        int sp = rem.lastIndexOf(' ');
        String head = sp < 0 ? "" : rem.substring(0, sp + 1);
        String tail = sp < 0 ? rem : rem.substring(sp + 1);
        SuggestionsBuilder nb = b.createOffset(b.getStart() + head.length());
        List<String> opts = new ArrayList<>();
        for (ServerPlayer p : c.getSource().m_81377_().m_6846_().m_11314_()) opts.add(p.m_36316_().getName());
        opts.addAll(List.of("gold=shared", "gold=player", "auto=on", "auto=off", "layout=field", "layout=merge",
                "width=", "length=", "lives=", "startgold=", "bounty=", "interest=", "break=",
                "theme=temperate", "theme=arid", "theme=frozen", "theme=volcanic", "theme=alien",
                "hpbase=", "hpgrowth=", "players="));
        for (String o : opts) if (o.startsWith(tail)) nb.suggest(o);
        return nb.buildFuture();
    }

    /**
     * A non-empty value other than "auto" is used as given, lowercased. Otherwise the difficulty
     * picks the theme, for example HARD gives "arid".
     */
    static String theme(String given, TdRules r) {
        if (given != null && !given.isEmpty() && !given.equals("auto")) return given.toLowerCase(Locale.ROOT);
        return switch (r.difficulty) {
            case EASY, NORMAL -> "temperate";
            case HARD -> "arid";
            case NIGHTMARE -> "volcanic";
            case ENDLESS -> "alien";
        };
    }

    /**
     * All parsing happens inside the try. A RuntimeException from Difficulty.parse, Theme.valueOf,
     * addPlayers or r.apply is shown as bad_options with its message, and the method returns 0
     * before any game starts.
     */
    static int start(CommandContext<CommandSourceStack> c, String diff, int waves, String args) throws CommandSyntaxException {
        CommandSourceStack src = c.getSource();
        TdManager m = TdManager.get();
        if (m == null) return 0;
        TdRules r;
        String theme = "";
        List<ServerPlayer> ps = new ArrayList<>();
        boolean goldGiven = false, autoGiven = false;
        try {
            r = TdRules.preset(TdRules.Difficulty.parse(diff));
            if (waves > 0) r.waves = waves;
            // Empty args split into one empty token, which the check below skips.
            for (String tok : args.trim().split("\\s+")) {
                if (tok.isEmpty()) continue;
                // Tokens without '=' name players. Otherwise the token is split at the first '=',
                // so "x=a=b" yields key "x" and value "a=b". Only the key is lowercased.
                int eq = tok.indexOf('=');
                if (eq < 0) {
                    addPlayers(src, tok, ps);
                    continue;
                }
                String key = tok.substring(0, eq).toLowerCase(Locale.ROOT);
                String val = tok.substring(eq + 1);
                switch (key) {
                    case "theme" -> {
                        theme = val;
                        // valueOf rejects an unknown theme here, inside the try. The stored text
                        // keeps its case; theme() lowercases it later.
                        if (!val.equals("auto")) Theme.valueOf(val.toUpperCase(Locale.ROOT)); // früh prüfen
                    }
                    case "players" -> {
                        // Comma list of players; empty entries such as the middle one in
                        // "players=a,,b" are skipped.
                        for (String n : val.split(",")) if (!n.isEmpty()) addPlayers(src, n, ps);
                    }
                    default -> {
                        // Records which keys the user set, so the config defaults after parsing do
                        // not overwrite them. Both "auto" and "autostart" count for autostart.
                        if (key.equals("gold")) goldGiven = true;
                        if (key.equals("auto") || key.equals("autostart")) autoGiven = true;
                        r.apply(key, val);
                    }
                }
            }
        } catch (RuntimeException e) {
            src.m_81352_(Component.m_237110_("td.rkdcommand.msg.bad_options", String.valueOf(e.getMessage())));
            return 0;
        }
        // With no players named, the executor plays alone.
        if (ps.isEmpty()) ps.add(src.m_81375_());
        if (!goldGiven) {
            r.goldMode = TdConfig.GOLD.get() == TdConfig.GoldDefault.PLAYER
                    ? TdRules.GoldMode.PLAYER : TdRules.GoldMode.SHARED;
        }
        // Default autostart is on only with two or more players and COOP_AUTOSTART enabled, so a
        // solo game waits for the next-wave action.
        if (!autoGiven) r.autoStart = ps.size() > 1 && TdConfig.COOP_AUTOSTART.get();
        // The manager returns null on success or a translation key naming the error. Its progress
        // messages are relayed to the source through the callback.
        String err = m.start(ps, r, theme(theme, r), msg -> src.m_288197_(() -> msg, false));
        if (err != null) {
            src.m_81352_(Component.m_237115_(err));
            return 0;
        }
        return 1;
    }

    static void addPlayers(CommandSourceStack src, String tok, List<ServerPlayer> ps) {
        List<ServerPlayer> found = new ArrayList<>();
        switch (tok.toLowerCase(Locale.ROOT)) {
            case "@s", "me", "ich" -> {
                if (src.m_81373_() instanceof ServerPlayer p) found.add(p);
            }
            case "@a" -> {
                // @a: ops and the singleplayer owner only
                boolean owner = src.m_81373_() instanceof ServerPlayer sp
                        && src.m_81377_().m_7779_(sp.m_36316_());
                if (!src.m_6761_(2) && !owner)
                    throw new IllegalArgumentException("@a needs operator rights – list the names instead");
                found.addAll(src.m_81377_().m_6846_().m_11314_());
            }
            default -> {
                ServerPlayer p = src.m_81377_().m_6846_().m_11255_(tok);
                if (p == null) throw new IllegalArgumentException("unknown player " + tok);
                found.add(p);
            }
        }
        for (ServerPlayer p : found) if (!ps.contains(p) && ps.size() < 8) ps.add(p);
    }

    /**
     * An id > 0, reachable only through the level-2 branch, selects that session. The -1 form
     * selects the session the executing player belongs to.
     */
    static int stop(CommandContext<CommandSourceStack> c, int id) {
        CommandSourceStack src = c.getSource();
        TdManager m = TdManager.get();
        if (m == null) return 0;
        TdSession s = id > 0 ? m.session(id)
                : src.m_81373_() instanceof ServerPlayer p ? m.sessionOf(p.m_20148_()) : null;
        if (s == null) {
            src.m_81352_(Component.m_237115_("td.rkdcommand.msg.no_game"));
            return 0;
        }
        // A player may stop the game if they own it or are its only player. Anyone else needs
        // level 2.
        boolean owner = src.m_81373_() instanceof ServerPlayer p
                && (p.m_20148_().equals(s.owner) || s.players.size() == 1);
        if (!owner && !src.m_6761_(2)) {
            src.m_81352_(Component.m_237115_("td.rkdcommand.msg.not_owner"));
            return 0;
        }
        m.finish(s);
        // The stop confirmation is sent with the flag set to true, while the start progress
        // messages use false.
        src.m_288197_(() -> Component.m_237110_("td.rkdcommand.msg.stopped", s.id), true);
        return 1;
    }

    /**
     * Prints one aqua line per session and returns the session count. Before a game object exists,
     * the wave shows as 0 and lives fall back to the rules' starting lives. Endless rules show ∞
     * instead of a wave total.
     */
    static int list(CommandContext<CommandSourceStack> c) {
        TdManager m = TdManager.get();
        if (m == null || m.sessions().isEmpty()) {
            c.getSource().m_288197_(() -> Component.m_237115_("td.rkdcommand.msg.no_games"), false);
            return 0;
        }
        for (TdSession s : m.sessions()) {
            String info = String.format(Locale.ROOT, "#%d %s parcel %d %s – %s wave %d/%s lives %d",
                    s.id, s.state, s.parcel, s.names, s.rules.difficulty.id(),
                    s.game == null ? 0 : s.game.wave,
                    s.rules.endless() ? "∞" : String.valueOf(s.rules.waves),
                    s.game == null ? s.rules.lives : s.game.lives);
            c.getSource().m_288197_(() -> Component.m_237113_(info).m_130940_(ChatFormatting.AQUA), false);
        }
        return m.sessions().size();
    }

}
