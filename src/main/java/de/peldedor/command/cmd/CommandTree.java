/*
 * Registers the "command" root with Brigadier and implements the map, bridge, capture-point and
 * team handlers as static methods that read their arguments from the context and answer through
 * chat messages. The root node admits a source that passes allowed, TdCommands.mayUse or
 * BattleCommands.mayUse, while the map, bridge, capture and team subtrees built here re-check
 * allowed on their own. Parcel-bound handlers resolve the parcel through current when no index is
 * typed, so being inside a parcel, owning one or merely having any active parcel all imply a
 * target. Handlers return 1 on success and 0 on failure, except list and teamJoin, which return
 * counts.
 */
package de.peldedor.command.cmd;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import de.peldedor.command.Config;
import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.arena.ParcelPlans;
import de.peldedor.command.arena.ParcelRecord;
import de.peldedor.command.arena.Parcels;
import de.peldedor.command.battle.BattleCommands;
import de.peldedor.command.net.Net;
import de.peldedor.command.play.BridgeRecord;
import de.peldedor.command.play.BridgeRegistry;
import de.peldedor.command.play.CaptureRecord;
import de.peldedor.command.play.CaptureRegistry;
import de.peldedor.command.play.ResourcePayer;
import de.peldedor.command.play.Teams;
import de.peldedor.command.sim.map.MapOptions;
import de.peldedor.command.sim.map.MapPlan;
import de.peldedor.command.sim.map.Terrain;
import de.peldedor.command.sim.map.Theme;
import de.peldedor.command.sim.map.VehicleClass;
import de.peldedor.command.td.mc.TdCommands;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * The command tree. The map, bridge, capture and team subtrees need permission level 2, or
 * Config.Permission=CREATIVE while in creative mode. A player standing inside an arena parcel
 * implies that parcel by default.
 */
public final class CommandTree {
	private CommandTree() {}

	/**
	 * Level 2 grants access outright; otherwise the CREATIVE policy still requires the source
	 * entity to be a ServerPlayer that passes the game-mode check, so console or non-player
	 * sources only get in through level 2.
	 */
	public static boolean allowed(CommandSourceStack s) {
		if (s.m_6761_(2)) return true;
		return Config.PERMISSION.get() == Config.Permission.CREATIVE
				&& s.m_81373_() instanceof ServerPlayer p && p.m_7500_();
	}

	public static void register(CommandDispatcher<CommandSourceStack> d, CommandBuildContext ctx) {
		// The root requirement is an OR of three checks so that sources admitted only by the
		// TdCommands or BattleCommands rule still reach those subtrees; each subtree defined here
		// repeats allowed to keep those sources out of map, bridge, capture and team.
		d.register(Commands.<CommandSourceStack>m_82127_("command")
				.requires(s -> allowed(s) || TdCommands.mayUse(s) || BattleCommands.mayUse(s))
				.then(Commands.<CommandSourceStack>m_82127_("map")
						.requires(CommandTree::allowed)
						.then(Commands.<CommandSourceStack>m_82127_("generate")
								.executes(c -> generate(c, ""))
								.then(Commands.m_82129_("spec", StringArgumentType.greedyString())
										.suggests(CommandTree::suggestSpec)
										.executes(c -> generate(c, StringArgumentType.getString(c, "spec")))))
						.then(Commands.<CommandSourceStack>m_82127_("tp")
								.executes(c -> tp(c, current(c.getSource()), 0))
								.then(Commands.m_82129_("parcel",
												IntegerArgumentType.integer(0, Parcels.COUNT - 1))
										.executes(c -> tp(c, IntegerArgumentType.getInteger(c, "parcel"), 0))
										.then(Commands.m_82129_("team", IntegerArgumentType.integer(0, 7))
												.executes(c -> tp(c, IntegerArgumentType.getInteger(c, "parcel"),
														IntegerArgumentType.getInteger(c, "team"))))))
						.then(Commands.<CommandSourceStack>m_82127_("leave")
								.executes(c -> { ArenaManager.get().leave(c.getSource().m_81375_()); return 1; }))
						.then(Commands.<CommandSourceStack>m_82127_("reset")
								.executes(c -> reset(c, current(c.getSource())))
								.then(Commands.m_82129_("parcel",
												IntegerArgumentType.integer(0, Parcels.COUNT - 1))
										.executes(c -> reset(c, IntegerArgumentType.getInteger(c, "parcel")))))
						.then(Commands.<CommandSourceStack>m_82127_("list").executes(CommandTree::list))
						.then(Commands.<CommandSourceStack>m_82127_("info")
								.executes(c -> info(c, current(c.getSource()))))
						.then(Commands.<CommandSourceStack>m_82127_("lobby")
								.executes(c -> { Net.open(c.getSource().m_81375_(), new MapOptions().encode()); return 1; })))
				.then(Commands.<CommandSourceStack>m_82127_("bridge")
						.requires(CommandTree::allowed)
						.then(Commands.<CommandSourceStack>m_82127_("list").executes(c -> bridgeList(c)))
						.then(Commands.<CommandSourceStack>m_82127_("info")
								.then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
										.executes(c -> bridgeInfo(c, IntegerArgumentType.getInteger(c, "id")))))
						.then(Commands.<CommandSourceStack>m_82127_("damage")
								.then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
										.then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
												.executes(c -> bridgeDamage(c, -1))
												.then(Commands.m_82129_("segment", IntegerArgumentType.integer(1))
														.executes(c -> bridgeDamage(c, IntegerArgumentType.getInteger(c, "segment") - 1))))))
						.then(Commands.<CommandSourceStack>m_82127_("repair")
								.then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
										.executes(c -> bridgeRepair(c)))))
				.then(Commands.<CommandSourceStack>m_82127_("capture")
						.requires(CommandTree::allowed)
						.then(Commands.<CommandSourceStack>m_82127_("list").executes(c -> captureList(c)))
						.then(Commands.<CommandSourceStack>m_82127_("set")
								.then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
										.then(Commands.m_82129_("team", StringArgumentType.word())
												.suggests((c, b) -> suggest(b, List.of("neutral", "0", "1", "2",
														"3", "4", "5", "6", "7")))
												.executes(c -> captureSet(c))))))
				.then(TdCommands.build())
				.then(TdCommands.lobby())
				.then(BattleCommands.build())
				.then(Commands.<CommandSourceStack>m_82127_("team")
						.requires(CommandTree::allowed)
						.then(Commands.<CommandSourceStack>m_82127_("join")
								.then(Commands.m_82129_("team", IntegerArgumentType.integer(0, 7))
										.executes(c -> teamJoin(c, List.of(c.getSource().m_81375_())))
										.then(Commands.m_82129_("targets", EntityArgument.m_91470_())
												.executes(c -> teamJoin(c, EntityArgument.m_91477_(c, "targets"))))))
						.then(Commands.<CommandSourceStack>m_82127_("leave")
								.executes(c -> { Teams.leave(c.getSource().m_81375_()); return 1; }))));
	}

	// --- helpers ---

	static ArenaManager m() { return ArenaManager.get(); }

	/**
	 * Sends msg as command feedback with the flag false; reset's progress callback passes true
	 * instead.
	 */
	static void ok(CommandContext<CommandSourceStack> c, net.minecraft.network.chat.Component msg) {
		c.getSource().m_288197_(() -> msg, false);
	}

	/** The parcel a player is inside, else the player's own, else the first active one - else -1. */
	static int current(CommandSourceStack s) {
		// A missing ArenaManager yields -1, which tp, reset and info reject with the no_map
		// message.
		ArenaManager m = m();
		if (m == null) return -1;
		// Position wins first: a player in the arena level standing on a parcel gets that parcel
		// even if it is free or owned by someone else.
		if (s.m_81373_() instanceof ServerPlayer p && ArenaManager.inArena(p.m_9236_())) {
			int parcel = Parcels.at(p.m_146903_(), p.m_146907_());
			if (parcel >= 0) return parcel;
		}
		// The scan keeps the first ACTIVE or GENERATING parcel as a fallback but replaces it
		// whenever the sender owns the record, so with parcels 3 (foreign) and 5 (owned) the
		// result is 5; with several owned parcels the last one iterated wins.
		int best = -1;
		for (ParcelRecord r : m.store().parcels.values()) {
			if (r.status != ParcelRecord.Status.ACTIVE && r.status != ParcelRecord.Status.GENERATING) continue;
			if (s.m_81373_() instanceof ServerPlayer other && other.m_20148_().equals(r.owner)) best = r.index;
			else if (best < 0) best = r.index;
		}
		return best;
	}

	static CompletableFuture<Suggestions> suggest(SuggestionsBuilder b, List<String> options) {
		// Only the typed text is lowercased, so options must already be lowercase to ever match.
		String rem = b.getRemaining().toLowerCase(Locale.ROOT);
		// Prefix match: with "n" typed only "neutral" is offered, and an empty remainder offers
		// every option.
		for (String o : options) if (o.startsWith(rem)) b.suggest(o);
		return b.buildFuture();
	}

	/** Option suggestions for the word after the last space of the spec. */
	static CompletableFuture<Suggestions> suggestSpec(CommandContext<CommandSourceStack> c, SuggestionsBuilder b) {
		// Because the spec is one greedy string, suggestions target only the last space-separated
		// word.
		String rem = b.getRemaining();
		int sp = rem.lastIndexOf(' ');
		// head keeps everything up to and including the last space; for "teams=3 pl" head is
		// "teams=3 " and tail is "pl".
		String head = sp < 0 ? "" : rem.substring(0, sp + 1);
		String tail = sp < 0 ? rem : rem.substring(sp + 1);
		// Shifting the builder start by head's length makes a chosen suggestion replace only the
		// tail, so the example above completes to "teams=3 players=1" and the earlier words stay
		// put.
		SuggestionsBuilder nb = b.createOffset(b.getStart() + head.length());
		java.util.List<String> opts = new java.util.ArrayList<>();
		// Bare sizes are offered only for the first word, where head is empty.
		if (head.isEmpty()) for (int s : MapOptions.SIZES) opts.add(String.valueOf(s));
		for (Terrain t : Terrain.values()) opts.add("terrain=" + t.id());
		for (Theme t : Theme.values()) opts.add("theme=" + t.id());
		// Team counts 2..8 and players 1..4 are the ranges suggested here; MapOptions.parse
		// decides what it actually accepts.
		for (int t = 2; t <= 8; t++) opts.add("teams=" + t);
		for (int t = 1; t <= 4; t++) opts.add("players=" + t);
		for (MapOptions.Layout l : MapOptions.Layout.values())
			opts.add("layout=" + l.name().toLowerCase(Locale.ROOT));
		for (MapOptions.ResourceMode r : MapOptions.ResourceMode.values())
			opts.add("resources=" + r.name().toLowerCase(Locale.ROOT));
		for (MapOptions.EventDensity e : MapOptions.EventDensity.values())
			opts.add("events=" + e.name().toLowerCase(Locale.ROOT));
		for (MapOptions.BridgeChoice e : MapOptions.BridgeChoice.values())
			opts.add("bridges=" + e.name().toLowerCase(Locale.ROOT));
		// Fixed example values, and "seed=" with nothing after it, are offered as-is for the user
		// to edit.
		opts.addAll(java.util.List.of("landbridges=true", "tunnels=false", "vegetation=0.5", "amount=2",
				"tiers=4", "seed="));
		// Unlike suggest, the tail is not lowercased, so an upper-case "TEAMS" matches nothing.
		for (String o : opts) if (o.startsWith(tail)) nb.suggest(o);
		return nb.buildFuture();
	}

	// --- map ---

	static int generate(CommandContext<CommandSourceStack> c, String spec) {
		ArenaManager m = m();
		MapOptions o;
		// Parse failures arrive as runtime exceptions; their message, or "null" if there is none,
		// is shown under the bad_options key.
		try {
			o = MapOptions.parse(spec);
		} catch (RuntimeException e) {
			c.getSource().m_81352_(net.minecraft.network.chat.Component.m_237110_(
					"message.rkdcommand.bad_options", String.valueOf(e.getMessage())));
			return 0;
		}
		// A seed is filled in before validation, so problem() and generate always see a concrete
		// seed whether or not the spec named one.
		if (!o.seedGiven) o.seed = c.getSource().m_81372_().m_213780_().m_188503_(1_000_000);
		String problem = o.problem();
		// The configured size cap is checked only after problem() passes, so an option error is
		// reported ahead of an oversized map.
		if (problem == null && o.size > Config.MAX_MAP_SIZE.get()) problem = "size > " + Config.MAX_MAP_SIZE.get();
		if (problem != null) {
			c.getSource().m_81352_(net.minecraft.network.chat.Component.m_237110_(
					"message.rkdcommand.bad_options", problem));
			return 0;
		}
		ServerPlayer p = c.getSource().m_230896_();
		CommandSourceStack src = c.getSource();
		// p is null when no player runs the command, and that fact is passed on as the last
		// argument; generation progress is relayed to the sender, and a negative result from
		// ArenaManager.generate becomes a 0 command result.
		return m.generate(o, p, msg -> src.m_288197_(() -> msg, false), p != null) >= 0 ? 1 : 0;
	}

	static int tp(CommandContext<CommandSourceStack> c, int parcel, int team) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
		ServerPlayer p = c.getSource().m_81375_();
		// A negative parcel from current is turned into a missing record here without a lookup.
		ParcelRecord r = parcel < 0 ? null : m().store().parcels.get(parcel);
		// Only ACTIVE parcels are accepted, so a parcel that current picks while GENERATING is
		// still rejected; a failed teleport reports the same no_map message as an absent parcel.
		// With no team argument the team is 0.
		if (r == null || r.status != ParcelRecord.Status.ACTIVE || !m().teleport(p, parcel, team)) {
			c.getSource().m_81352_(net.minecraft.network.chat.Component.m_237110_(
					"message.rkdcommand.no_map", parcel));
			return 0;
		}
		return 1;
	}

	static int reset(CommandContext<CommandSourceStack> c, int parcel) {
		CommandSourceStack src = c.getSource();
		// ArenaManager.reset returning false is treated like an unknown parcel; its progress
		// messages go out with the flag true.
		if (parcel < 0 || !m().reset(parcel, msg -> src.m_288197_(() -> msg, true))) {
			src.m_81352_(net.minecraft.network.chat.Component.m_237110_("message.rkdcommand.no_map", parcel));
			return 0;
		}
		ok(c, net.minecraft.network.chat.Component.m_237110_("message.rkdcommand.resetting", parcel));
		return 1;
	}

	static int list(CommandContext<CommandSourceStack> c) {
		// FREE parcels are skipped, so the returned count is the number of parcels in any other
		// status, and 0 makes the command count as failed.
		int n = 0;
		for (ParcelRecord r : m().store().parcels.values()) {
			if (r.status == ParcelRecord.Status.FREE) continue;
			n++;
			ok(c, net.minecraft.network.chat.Component.m_237113_(String.format(Locale.ROOT,
					"#%d %s  %s  (plan %d ms, chunks %d ms, bridges %d, capture points %d)",
					r.index, r.status, r.options, r.planMillis, r.chunkMillis,
					r.bridges.size(), r.captures.size())));
		}
		if (n == 0) ok(c, net.minecraft.network.chat.Component.m_237115_("message.rkdcommand.no_parcels"));
		return n;
	}

	static int info(CommandContext<CommandSourceStack> c, int parcel) {
		// The plan comes from ParcelPlans rather than the parcel store, so a parcel with a record
		// but no held plan still reports no_map.
		MapPlan plan = parcel < 0 ? null : ParcelPlans.get(parcel);
		if (plan == null) {
			c.getSource().m_81352_(net.minecraft.network.chat.Component.m_237110_(
					"message.rkdcommand.no_map", parcel));
			return 0;
		}
		MapPlan.Metrics mt = plan.metrics;
		// The first line repeats the options through encode(), in the same form MapOptions.parse
		// reads.
		ok(c, net.minecraft.network.chat.Component.m_237113_("#" + parcel + " " + plan.options.encode()));
		// The metrics' valid flag decides between "valid" and a WARN prefix followed by the plan's
		// warnings.
		ok(c, net.minecraft.network.chat.Component.m_237113_(String.format(Locale.ROOT,
				"seed %d (attempt %d) %s, starts %d, expansions %d, ramps %d, bridges %d, tunnels %d, buildings %d, resource nodes %d, event sites %d",
				plan.usedSeed, plan.attempt, mt.valid ? "valid" : "WARN " + plan.warnings,
				plan.starts.size(), plan.expansions.size(), plan.ramps.size(), plan.bridges.size(),
				plan.tunnels.size(), plan.structures.size(), plan.resources.size(), plan.events.size())));
		StringBuilder sb = new StringBuilder("reachable:");
		// Vehicle classes without an entry in the connected map are omitted rather than shown as
		// unreachable.
		for (VehicleClass v : VehicleClass.values()) {
			Boolean b = mt.connected.get(v);
			if (b != null) sb.append(' ').append(v.id()).append(b ? "=yes" : "=NO");
		}
		ok(c, net.minecraft.network.chat.Component.m_237113_(sb.toString()));
		ok(c, net.minecraft.network.chat.Component.m_237113_(String.format(Locale.ROOT,
				"fairness spread: enemy %.3f, natural %.3f, contested %.3f, resources %.3f",
				mt.startDistanceSpread, mt.naturalDistanceSpread, mt.chokeDistanceSpread, mt.resourceValueSpread)));
		return 1;
	}

	// --- bridges ---

	static int bridgeList(CommandContext<CommandSourceStack> c) {
		// Uses the implied parcel only, even -1, and returns 1 even when nothing is listed.
		int parcel = current(c.getSource());
		for (BridgeRecord b : BridgeRegistry.list(parcel)) {
			int collapsed = 0;
			// Segments are counted as collapsed one by one; the hp maximum shown is maxHp times
			// the segment count, so three segments of 100 give "x/300 hp".
			for (int s = 0; s < b.state.segments(); s++) if (b.state.collapsed(s)) collapsed++;
			ok(c, net.minecraft.network.chat.Component.m_237113_(String.format(Locale.ROOT,
					"bridge %d %s over %s at %d %d %d: %d segments, %d collapsed, %d/%d hp",
					b.id, b.style, b.over, b.center().m_123341_(), b.center().m_123342_(), b.center().m_123343_(),
					b.state.segments(), collapsed, b.state.totalHp(), b.state.maxHp * b.state.segments())));
		}
		return 1;
	}

	static int bridgeInfo(CommandContext<CommandSourceStack> c, int id) {
		BridgeRecord b = BridgeRegistry.get(current(c.getSource()), id);
		if (b == null) {
			c.getSource().m_81352_(net.minecraft.network.chat.Component.m_237115_("message.rkdcommand.no_bridge"));
			return 0;
		}
		StringBuilder sb = new StringBuilder();
		// Segments are printed from 1, matching the 1-based segment argument that bridge damage
		// accepts.
		for (int s = 0; s < b.state.segments(); s++)
			sb.append(s + 1).append(':').append(b.state.state(s)).append('(')
					.append(b.state.hp(s)).append(") ");
		ok(c, net.minecraft.network.chat.Component.m_237113_("bridge " + b.id + " " + b.style + ": " + sb));
		return 1;
	}

	/**
	 * seg is 0-based or -1; the segment argument 2 arrives here as 1, and without it -1 is passed
	 * on and the message shows segment 0.
	 */
	static int bridgeDamage(CommandContext<CommandSourceStack> c, int seg) {
		int parcel = current(c.getSource());
		int id = IntegerArgumentType.getInteger(c, "id");
		int amount = IntegerArgumentType.getInteger(c, "amount");
		// The lookup runs first so an unknown id gives no_bridge instead of reaching
		// BridgeRegistry.damage.
		if (BridgeRegistry.get(parcel, id) == null) {
			c.getSource().m_81352_(net.minecraft.network.chat.Component.m_237115_("message.rkdcommand.no_bridge"));
			return 0;
		}
		// The source entity is handed on along with the arena, and the boolean result picks the
		// collapsed or damaged message.
		boolean collapsed = BridgeRegistry.damage(m().arena(), parcel, id, seg, amount,
				c.getSource().m_81373_());
		ok(c, net.minecraft.network.chat.Component.m_237110_(
				collapsed ? "message.rkdcommand.bridge_collapsed" : "message.rkdcommand.bridge_damaged",
				id, seg + 1));
		return 1;
	}

	static int bridgeRepair(CommandContext<CommandSourceStack> c) {
		int parcel = current(c.getSource());
		int id = IntegerArgumentType.getInteger(c, "id");
		// Repair is requested with ResourcePayer.FREE and a null argument; false is reported as
		// bridge_intact, which also covers an unknown id.
		boolean ok = BridgeRegistry.repair(parcel, id, null, ResourcePayer.FREE);
		ok(c, net.minecraft.network.chat.Component.m_237110_(
				ok ? "message.rkdcommand.repair_started" : "message.rkdcommand.bridge_intact", id));
		return ok ? 1 : 0;
	}

	// --- capture points ---

	static int captureList(CommandContext<CommandSourceStack> c) {
		// Lists capture points of the implied parcel and returns 1 even when there are none.
		for (CaptureRecord r : CaptureRegistry.list(current(c.getSource())))
			ok(c, net.minecraft.network.chat.Component.m_237113_(String.format(Locale.ROOT,
					"%d %s at %d %d %d r=%d owner=%d control=%.2f slots=%d income=%d",
					r.id, r.type, r.center.m_123341_(), r.center.m_123342_(), r.center.m_123343_(),
					r.radius, r.state.owner(), r.state.control(), r.slots.length, r.income)));
		return 1;
	}

	static int captureSet(CommandContext<CommandSourceStack> c) {
		int parcel = current(c.getSource());
		int id = IntegerArgumentType.getInteger(c, "id");
		String t = StringArgumentType.getString(c, "team");
		int team;
		try {
			// "neutral" maps to -1 and digits parse as numbers; any other word becomes -2 so the
			// range check below rejects it.
			team = t.equals("neutral") ? -1 : Integer.parseInt(t);
		} catch (NumberFormatException e) {
			team = -2;
		}
		// Accepted teams are -1 through 7: "8" fails on the upper bound, "neutral" passes as -1,
		// "red" fails as -2.
		if (team < -1 || team > 7) {
			c.getSource().m_81352_(net.minecraft.network.chat.Component.m_237113_("unknown team " + t));
			return 0;
		}
		// Capture ids are matched by a linear scan of the parcel's list; after a match the arena
		// is marked dirty so the new owner is recorded.
		for (CaptureRecord r : CaptureRegistry.list(parcel)) if (r.id == id) {
			CaptureRegistry.set(m().arena(), r, team);
			m().markDirty();
			ok(c, net.minecraft.network.chat.Component.m_237113_("capture " + id + " -> " + t));
			return 1;
		}
		// Reached only when no capture point in the implied parcel has the given id.
		c.getSource().m_81352_(net.minecraft.network.chat.Component.m_237113_("no capture point " + id));
		return 0;
	}

	// --- teams ---

	static int teamJoin(CommandContext<CommandSourceStack> c, Collection<ServerPlayer> players) {
		// Without a targets argument the collection holds only the sender's own player; the result
		// is the number of players moved, so an empty selection gives 0.
		int team = IntegerArgumentType.getInteger(c, "team");
		for (ServerPlayer p : players) Teams.join(p, team);
		ok(c, net.minecraft.network.chat.Component.m_237110_("message.rkdcommand.team_joined",
				players.size(), net.minecraft.network.chat.Component.m_237115_("team.rkdcommand." + team)));
		return players.size();
	}
}
