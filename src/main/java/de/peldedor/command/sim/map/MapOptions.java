package de.peldedor.command.sim.map;

import de.peldedor.command.td.TdField;

import java.util.Locale;

/**
 * Every knob of map generation in one place, with defaults, string (de)serialization and parsing of
 * the "word=value" options.
 */
public final class MapOptions {

	public enum Layout { AUTO, MIRROR, ROTATIONAL, RING }
	public enum ResourceMode { NODES, REALISTIC, MONEY }
	public enum EventDensity { OFF, FEW, NORMAL, MANY }
	public enum BridgeChoice { AUTO, WOOD, STONE, STEEL }

	public static final int[] SIZES = {256, 384, 512, 768, 1024};
	public static final int MIN_SIZE = 192;
	public static final int MAX_SIZE = 1536;

	public int size = 512;
	public long seed = 1;

	public int teams = 2; // 2..8
	public int playersPerTeam = 1; // 1..4
	public Layout layout = Layout.AUTO; // MIRROR needs 2 or 4 teams, else RING
	public Terrain terrain = Terrain.CONTINENTAL;
	public Theme theme = null; // null -> terrain default
	public ResourceMode resources = ResourceMode.NODES;
	public double resourceAmount = 1.0; // 0.25..4.0
	public EventDensity events = EventDensity.NORMAL;
	public boolean landBridges = false;
	public boolean tunnels = true;
	public double vegetation = 1.0; // 0..2
	public int tiers = 0; // 0 = terrain default, otherwise clamped to 2..5
	public BridgeChoice bridges = BridgeChoice.AUTO;
	public int band = 48; // playable height band starting at Y 54

	public VehicleProfiles vehicles = new VehicleProfiles();

	// Coop tower-defense mode: generation is handed to the TD map builder while it is on.
	public boolean td = false;
	public String tdLayout = "coop_field";
	public int tdWidth = 0;
	public int tdLength = 0;
	public int tdLanes = 1;

	/** Set when a seed option was applied explicitly. Not serialized. */
	public transient boolean seedGiven;

	/**
	 * The copy goes through encode/parse. Amount and vegetation are rounded to two decimals, and
	 * seedGiven is always true because encode writes seed=.
	 */
	public MapOptions copy() { return parse(encode()); }

	public Theme effectiveTheme() { return theme != null ? theme : terrain.defaultTheme; }

	/**
	 * Examples: tiers 1 becomes 2, 9 becomes 5, and 0 or a negative value uses the terrain
	 * default.
	 */
	public int effectiveTiers() { return tiers > 0 ? Math.max(2, Math.min(5, tiers)) : terrain.defaultTiers; }

	public int totalPlayers() { return teams * playersPerTeam; }

	/** Recommended maximum total players for a size. */
	public static int maxPlayers(int size) {
		// Example: size 512 allows up to 12 players in total.
		if (size < 320) return 4;
		if (size < 448) return 8;
		if (size < 640) return 12;
		if (size < 896) return 20;
		return 32;
	}

	/** Effective team layout: AUTO picks rotational for 2/4 teams and a ring otherwise. */
	public Layout effectiveLayout() {
		if (layout != Layout.AUTO) {
			// Only MIRROR depends on the team count. ROTATIONAL and RING are returned unchanged
			// for any number of teams.
			if ((layout == Layout.MIRROR) && teams != 2 && teams != 4) return Layout.RING;
			return layout;
		}
		return (teams == 2 || teams == 4) ? Layout.ROTATIONAL : Layout.RING;
	}

	/** Problem description if the options cannot produce any map, or null when fine. */
	public String problem() {
		// Size is checked even in tower-defense mode. Team and player limits are only checked
		// outside it.
		if (size < MIN_SIZE || size > MAX_SIZE) return "size must be " + MIN_SIZE + "\u2026" + MAX_SIZE;
		if (td) return TdField.problem(null, tdWidth, tdLength);
		if (teams < 2 || teams > 8) return "teams must be 2\u20268";
		if (playersPerTeam < 1 || playersPerTeam > 4) return "players per team must be 1\u20264";
		if (totalPlayers() > maxPlayers(size))
			return "too many players for size " + size + " (max " + maxPlayers(size) + ")";
		return null;
	}

	// ------------------------------------------------------------------- codec

	/** One line, "word=value" tokens in a fixed order. */
	public String encode() {
		// Locale.ROOT keeps '.' as the decimal separator so parse can read the numbers back.
		// vehicles.encode() follows band with no separator, so it must supply its own leading
		// space or be empty.
		String base = String.format(Locale.ROOT,
				"size=%d seed=%d teams=%d players=%d layout=%s terrain=%s theme=%s "
						+ "resources=%s amount=%.2f events=%s landbridges=%b tunnels=%b "
						+ "vegetation=%.2f tiers=%d bridges=%s band=%d%s",
				size, seed, teams, playersPerTeam, low(layout), terrain.id(),
				theme == null ? "auto" : theme.id(), low(resources), resourceAmount,
				low(events), landBridges, tunnels, vegetation, tiers, low(bridges), band,
				vehicles.encode());
		// Tower-defense fields are written only while td is on; otherwise parsing restores their
		// defaults.
		if (td) base += String.format(Locale.ROOT, " td=true tdlayout=%s tdwidth=%d tdlength=%d tdlanes=%d",
				tdLayout, tdWidth, tdLength, tdLanes);
		return base;
	}

	@Override
	public String toString() { return encode(); }

	private static String low(Enum<?> e) { return e.name().toLowerCase(Locale.ROOT); }

	/** Parses an encoded or hand-typed option string. Bare tokens fill size, then seed. */
	public static MapOptions parse(String text) {
		MapOptions o = new MapOptions();
		if (text == null) return o;
		int bare = 0;
		for (String tok : text.trim().split("\\s+")) {
			if (tok.isEmpty()) continue;
			int eq = tok.indexOf('=');
			if (eq < 0) {
				// The first bare token sets size and every later one sets seed. For example, "512
				// abc" gives size 512 and a hashed seed.
				o.apply(bare++ == 0 ? "size" : "seed", tok);
			} else {
				// Only the first '=' splits a token, so a value may itself contain '='.
				o.apply(tok.substring(0, eq), tok.substring(eq + 1));
			}
		}
		return o;
	}

	/** Applies one option. 
	 * @throws IllegalArgumentException on an unknown key or invalid value */
	public void apply(String key, String v) {
		String k = key.toLowerCase(Locale.ROOT);
		// Values are matched lowercased, but the seed uses the original text, so "Abc" and "abc"
		// give different seeds.
		String val = v.toLowerCase(Locale.ROOT);
		switch (k) {
			case "size" -> size = parseSize(val);
			// seedGiven is set here and nowhere else in this class.
			case "seed" -> { seed = parseSeed(v); seedGiven = true; }
			// Counts are not range-checked here; problem() rejects values out of range.
			case "teams" -> teams = Integer.parseInt(val);
			case "players", "ppt" -> playersPerTeam = Integer.parseInt(val);
			// Unknown names throw IllegalArgumentException from valueOf. Bad numbers throw
			// NumberFormatException, which is a subclass of it.
			case "layout" -> layout = Layout.valueOf(val.toUpperCase(Locale.ROOT));
			case "terrain", "type" -> terrain = Terrain.valueOf(val.toUpperCase(Locale.ROOT));
			case "theme" -> theme = val.equals("auto") ? null : Theme.valueOf(val.toUpperCase(Locale.ROOT));
			case "resources", "mode" -> resources = ResourceMode.valueOf(val.toUpperCase(Locale.ROOT));
			// Out-of-range amounts are clamped silently instead of rejected.
			case "amount" -> resourceAmount = clamp(Double.parseDouble(val), 0.25, 4.0);
			case "events" -> events = EventDensity.valueOf(val.toUpperCase(Locale.ROOT));
			case "landbridges" -> landBridges = Boolean.parseBoolean(val);
			case "tunnels" -> tunnels = Boolean.parseBoolean(val);
			case "vegetation", "trees" -> vegetation = clamp(Double.parseDouble(val), 0, 2);
			case "tiers" -> tiers = Integer.parseInt(val);
			case "bridges" -> bridges = BridgeChoice.valueOf(val.toUpperCase(Locale.ROOT));
			// Band is clamped to 32..128.
			case "band", "height" -> band = Math.max(32, Math.min(128, Integer.parseInt(val)));
			// "true" or "tower_defense" turns the mode on; any other value turns it off.
			case "td" -> td = Boolean.parseBoolean(val) || val.equals("tower_defense");
			case "tdlayout" -> tdLayout = val;
			case "tdwidth" -> tdWidth = Integer.parseInt(val);
			case "tdlength" -> tdLength = Integer.parseInt(val);
			case "tdlanes" -> tdLanes = Integer.parseInt(val);
			default -> {
				if (k.startsWith("vc.")) {
					var c = VehicleClass.valueOf(k.substring(3).toUpperCase(Locale.ROOT));
					// four integers separated by 'x'
					String[] p = val.split("x");
					vehicles.set(c, new VehicleProfiles.Profile(Integer.parseInt(p[0]), Integer.parseInt(p[1]),
							Integer.parseInt(p[2]), Integer.parseInt(p[3])));
				} else throw new IllegalArgumentException("unknown option " + key);
			}
		}
	}

	public static int parseSize(String v) {
		return switch (v) {
			case "s", "small" -> 256;
			case "m", "medium" -> 384;
			case "l", "large" -> 512;
			case "xl" -> 768;
			case "xxl" -> 1024;
			// Any size that is not one of the names must be an integer; its range is checked by
			// problem().
			default -> Integer.parseInt(v);
		};
	}

	/** Numeric seeds are used verbatim (negatives allowed); anything else hashes to one value. */
	public static long parseSeed(String v) {
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			// This is a deterministic polynomial hash with wrapping overflow, so the same text
			// always yields the same seed.
			long h = 1125899906842597L;
			for (int i = 0; i < v.length(); i++) h = 31 * h + v.charAt(i);
			return h;
		}
	}

	private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
}
