/*
 * Builds the server-side /battle command tree and the handlers behind its subcommands, all of
 * which act on the single battle that BattleManager.current() returns. Admin subcommands are gated
 * by CommandTree::allowed, while leave, info and joining oneself are open to everyone. Handlers
 * read their arguments from the command context, check that a battle exists (and for end and spawn
 * that it is RUNNING), then call into Battle or BattleManager. Errors go back to the source as
 * messages and a return of 0. Tab completion comes from suggest for unit ids and from
 * suggestOptions for the free-form start options.
 */
package de.peldedor.command.battle;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.cmd.CommandTree;
import de.peldedor.command.sim.battle.BattleSettings;
import de.peldedor.command.sim.battle.BuildingType;
import de.peldedor.command.sim.battle.UnitKind;
import de.peldedor.command.sim.map.Terrain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** /battle — start/lobby, join, leave, stop, end, info, spawn, ore. */
public final class BattleCommands {
    private BattleCommands() {}

    /**
     * True when the source's entity is a ServerPlayer, or otherwise when the source passes the
     * check with level 2.
     */
    public static boolean mayUse(CommandSourceStack source) {
        return source.m_81373_() instanceof ServerPlayer || source.m_6761_(2);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // Each branch that ends in executes can run on its own, so "join" and "join <team>" both
        // work, and omitting the team passes -1 to join.
        return Commands.m_82127_("battle")
                .then(Commands.m_82127_("start").requires(CommandTree::allowed)
                        .executes(c -> start(c, ""))
                        .then(Commands.m_82129_("options", StringArgumentType.greedyString())
                                .suggests(BattleCommands::suggestOptions)
                                .executes(c -> start(c, StringArgumentType.getString(c, "options")))))
                .then(Commands.m_82127_("lobby").requires(CommandTree::allowed)
                        .executes(c -> {
                            // Only sends an Open message to the calling player; no battle state
                            // changes here.
                            BattleNet.send(c.getSource().m_81375_(), new BattleNet.Open(0, ""));
                            return 1;
                        }))
                .then(Commands.m_82127_("join")
                        .executes(c -> join(c, -1, List.of(c.getSource().m_81375_())))
                        .then(Commands.m_82129_("team", IntegerArgumentType.integer(0, 7))
                                .executes(c -> join(c, IntegerArgumentType.getInteger(c, "team"),
                                        List.of(c.getSource().m_81375_())))
                                .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                        .requires(CommandTree::allowed)
                                        .executes(c -> join(c, IntegerArgumentType.getInteger(c, "team"),
                                                EntityArgument.m_91477_(c, "players"))))))
                .then(Commands.m_82127_("leave").executes(c -> {
                    Battle b = BattleManager.current();
                    ServerPlayer p = c.getSource().m_81375_();
                    // A player who is not a member gets the same "not in" reply whether or not a
                    // battle exists.
                    if (b == null || !b.isMember(p.m_20148_())) {
                        c.getSource().m_81352_(Component.m_237115_("message.rkdcommand.battle.not_in"));
                        return 0;
                    }
                    b.leave(p);
                    return 1;
                }))
                .then(Commands.m_82127_("stop").requires(CommandTree::allowed).executes(c -> {
                    // BattleManager.stop() reports false when there was nothing to stop.
                    if (!BattleManager.stop()) {
                        c.getSource().m_81352_(Component.m_237115_("message.rkdcommand.battle.none"));
                        return 0;
                    }
                    return 1;
                }))
                .then(Commands.m_82127_("end").requires(CommandTree::allowed).executes(c -> {
                    Battle b = BattleManager.current();
                    if (b == null || b.phase != Battle.Phase.RUNNING) return 0;
                    // Chooses the present team with the highest score. The strict > gives ties to
                    // the lowest index, and bs starts at -1 so a score of 0 still counts. For
                    // example, scores {3,5,5} with all teams present give team 1. If no team is
                    // present, best stays 99 and that value goes to end.
                    int best = 99, bs = -1;
                    for (int t = 0; t < b.teams; t++) {
                        if (b.present[t] && b.score.scores[t] > bs) { bs = b.score.scores[t]; best = t; }
                    }
                    b.end(best);
                    return 1;
                }))
                .then(Commands.m_82127_("info").executes(BattleCommands::info))
                .then(Commands.m_82127_("spawn").requires(CommandTree::allowed)
                        .then(Commands.m_82129_("unit", StringArgumentType.word())
                                .suggests((c, b) -> suggest(b, kinds()))
                                .then(Commands.m_82129_("team", IntegerArgumentType.integer(0, 7))
                                        .executes(c -> spawn(c, 1))
                                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 30))
                                                .executes(c -> spawn(c, IntegerArgumentType.getInteger(c, "count")))))))
                .then(Commands.m_82127_("ore").requires(CommandTree::allowed)
                        .then(Commands.m_82129_("team", IntegerArgumentType.integer(0, 7))
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-100000, 100000))
                                        .executes(c -> {
                                            Battle b = BattleManager.current();
                                            if (b == null) return 0;
                                            // The amount may be negative to take ore away. Unlike
                                            // spawn, this works in any phase and does not compare
                                            // team with b.teams.
                                            b.economy.add(IntegerArgumentType.getInteger(c, "team"),
                                                    IntegerArgumentType.getInteger(c, "amount"));
                                            return 1;
                                        }))));
    }

    /**
     * Unit ids in UnitKind declaration order. Used both for completion and for the error text when
     * spawn gets an unknown unit.
     */
    static List<String> kinds() {
        List<String> l = new ArrayList<>();
        for (UnitKind k : UnitKind.values()) l.add(k.id());
        return l;
    }

    static CompletableFuture<Suggestions> suggest(SuggestionsBuilder b, List<String> options) {
        // Only the typed text is lower-cased; the ids are compared as they are with a
        // case-sensitive prefix test.
        String rem = b.getRemaining().toLowerCase(Locale.ROOT);
        for (String o : options) if (o.startsWith(rem)) b.suggest(o);
        return b.buildFuture();
    }

    static CompletableFuture<Suggestions> suggestOptions(CommandContext<CommandSourceStack> c,
                                                          SuggestionsBuilder b) {
        // The options argument is one greedy string, so only the last space-separated word is
        // completed. For example, with remaining "mode=x te", head is "mode=x " and tail is "te".
        // The offset builder then starts 7 characters later, and the teams= and terrain= entries
        // starting with "te" replace only "te".
        String rem = b.getRemaining();
        int sp = rem.lastIndexOf(' ');
        String head = sp < 0 ? "" : rem.substring(0, sp + 1);
        String tail = sp < 0 ? rem : rem.substring(sp + 1);
        SuggestionsBuilder nb = b.createOffset(b.getStart() + head.length());
        List<String> opts = new ArrayList<>();
        for (BattleSettings.Mode m : BattleSettings.Mode.values()) opts.add("mode=" + m.id());
        // Entries ending in '=' leave the value for the player to type. Unlike suggest, the tail
        // is not lower-cased here.
        opts.addAll(List.of("score=", "time=", "respawn=", "rts=true", "rts=false", "ore=", "units="));
        for (int s : new int[]{ 256, 384, 512 }) opts.add("size=" + s);
        for (int t = 2; t <= 8; t++) opts.add("teams=" + t);
        for (Terrain t : Terrain.values()) opts.add("terrain=" + t.id());
        opts.add("seed=");
        for (String o : opts) if (o.startsWith(tail)) nb.suggest(o);
        return nb.buildFuture();
    }

    /**
     * spec is "" when no options were typed. BattleManager.start returns an error component or
     * null on success, and its messages are routed to this source with false as the second
     * argument.
     */
    static int start(CommandContext<CommandSourceStack> c, String spec) {
        CommandSourceStack src = c.getSource();
        ServerPlayer p = src.m_230896_();
        Component err = BattleManager.start(src.m_81377_(), spec, p, -1, msg -> src.m_288197_(() -> msg, false));
        if (err != null) {
            src.m_81352_(err);
            return 0;
        }
        return 1;
    }

    /**
     * Each player is joined separately, and a failure is reported and skipped instead of aborting
     * the rest. The result is the number of successful joins, so it is 0 when every join fails.
     */
    static int join(CommandContext<CommandSourceStack> c, int team, Collection<ServerPlayer> players) {
        Battle b = BattleManager.current();
        if (b == null) {
            c.getSource().m_81352_(Component.m_237115_("message.rkdcommand.battle.none"));
            return 0;
        }
        int n = 0;
        for (ServerPlayer p : players) {
            Component err = b.join(p, team);
            if (err != null) {
                c.getSource().m_81352_(err);
                continue;
            }
            n++;
        }
        return n;
    }

    /**
     * Prints a gold header line, one line per member with "(waiting)" for those not yet entered,
     * then one summary line of per-team scores and ore for indices 0 to teams-1.
     */
    static int info(CommandContext<CommandSourceStack> c) {
        Battle b = BattleManager.current();
        if (b == null) {
            c.getSource().m_288197_(() -> Component.m_237115_("message.rkdcommand.battle.none"), false);
            return 0;
        }
        c.getSource().m_288197_(() -> Component.m_237113_("#" + b.id + " " + b.phase + " parcel " + b.parcel
                + " | " + b.settings.encode()).m_130940_(ChatFormatting.GOLD), false);
        for (Battle.Member m : b.members.values()) {
            c.getSource().m_288197_(() -> Component.m_237113_("  " + m.name + " → ").m_7220_(Battle.teamName(m.team))
                    .m_130946_(m.entered ? "" : " (waiting)"), false);
        }
        StringBuilder sb = new StringBuilder("scores:");
        for (int t = 0; t < b.teams; t++) sb.append(' ').append(b.score.scores[t]);
        sb.append(" | ore:");
        for (int t = 0; t < b.teams; t++) sb.append(' ').append(b.economy.ore(t));
        sb.append(" | buildings ").append(b.buildings.size()).append(", units ").append(b.units().size());
        c.getSource().m_288197_(() -> Component.m_237113_(sb.toString()), false);
        return 1;
    }

    /**
     * count is 1 when omitted and at most 30 from the argument range. The message for a missing
     * battle is reused when the battle is not RUNNING.
     */
    static int spawn(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        Battle b = BattleManager.current();
        if (b == null || b.phase != Battle.Phase.RUNNING) {
            c.getSource().m_81352_(Component.m_237115_("message.rkdcommand.battle.none"));
            return 0;
        }
        UnitKind k;
        try {
            // An unparsable id is reported by listing every valid id.
            k = UnitKind.parse(StringArgumentType.getString(c, "unit"));
        } catch (IllegalArgumentException e) {
            c.getSource().m_81352_(Component.m_237113_("unit: " + kinds()));
            return 0;
        }
        int team = IntegerArgumentType.getInteger(c, "team");
        // Teams outside the battle's team count fail silently with 0.
        if (team >= b.teams) return 0;
        Vec3 at = null;
        // The loop does not stop at the first match, so with several HQs of the team the last one
        // in the list supplies the door.
        for (BattleBuilding bld : b.buildings) {
            if (bld.team() == team && bld.type == BuildingType.HQ) at = bld.door();
        }
        if (at == null) {
            // Without an HQ, the team's start position in the battle's parcel is used.
            BlockPos s = ArenaManager.get().startPos(b.parcel, team);
            at = Vec3.m_82539_(s);
        }
        b.present[team] = true; // spawning marks the team as taking part
        // Runs only in RTS mode and after the team has been marked present.
        if (b.settings.rts) b.ensureHq(team);
        // Units are laid out in rows of five: x offset i%5-2 spans -2..2 and z offset i/5-1 starts
        // at -1. For example, i=7 gives (0,0,1), and 30 units fill z from -1 to 4.
        for (int i = 0; i < count; i++) b.spawnUnit(k, team, at.m_82520_(i % 5 - 2, 0, i / 5 - 1), null);
        int n = count;
        // This feedback call passes true as the second argument, where every other feedback call
        // in this class passes false.
        c.getSource().m_288197_(() -> Component.m_237113_(n + " × " + k.id() + " → team " + team), true);
        return count;
    }
}
