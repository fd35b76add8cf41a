/*
 * Holds one generated map as flat per-column arrays of length size*size plus typed feature lists,
 * and derives walkable height from them. Column state is read through idx, which maps (x, z) to
 * z*size+x, and through has and walkHeight, which combine the bit flags with the height and water
 * arrays. The index method builds the chunk lookup over the features list once, on first call, and
 * caches it for all later calls.
 */
package de.peldedor.command.sim.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

/**
 * A generated map: heightfield, per-column flags and the feature lists placed by the generator.
 * Column arrays are indexed z*size+x.
 */
public final class MapPlan {

	public static final int BASE_Y = 64;

	/** Column flags. Multiple bits may be set. */
	public static final int NONE = Short.MIN_VALUE;
	/**
	 * Each flag is a distinct bit from 1 up to 2^29, so several can be OR-ed into one flags entry
	 * and tested independently with has.
	 */
	public static final int F_WATER = 1; // open water column
	public static final int F_DEEP = 2;
	public static final int F_FORD = 4; // shallow crossing
	public static final int F_ICE = 8; // frozen water
	public static final int F_VOID = 16;
	public static final int F_MOUNTAIN = 32;
	public static final int F_CLIFF = 64;
	public static final int F_CLIFF_DAMAGE = 128;
	public static final int F_RAMP = 256;
	public static final int F_ROAD = 512;
	public static final int F_BRIDGE = 1024;
	public static final int F_TUNNEL = 2048;
	public static final int F_FOREST = 4096;
	public static final int F_BUILDING = 8192;
	public static final int F_OBSTACLE = 16384;
	public static final int F_BASE = 32768;
	public static final int F_EXPANSION = 65536;
	public static final int F_PLAZA = 131072;
	public static final int F_LEDGE = 262144;
	public static final int F_NAVIGABLE = 524288;
	public static final int F_RESOURCE = 1048576;
	public static final int F_OUTSIDE = 2097152;
	public static final int F_CITY = 4194304;
	public static final int F_VILLAGE = 8388608;
	public static final int F_LAVA = 16777216;
	public static final int F_RESERVED = 33554432;
	public static final int F_TREE = 67108864;
	public static final int F_RIVER = 134217728;
	public static final int F_CANYON = 268435456;
	public static final int F_EVENT = 536870912;

	public final MapOptions options;
	public final int size;
	public final Theme theme;
	public final int step;
	public final int waterTop;

	/** Vertical band [floorY, topY]. */
	public final int floorY;
	/**
	 * floorY is 54, which matches the band start in MapOptions, so the band 54..topY is inclusive;
	 * with the default band of 48, topY = 54 + 48 - 1 = 101.
	 */
	public final int topY;

	public long usedSeed;
	public int attempt;

	// ---- per-column composition -----------------------------------------------------------
	public final short[] height; // standing-surface height
	/**
	 * NONE is Short.MIN_VALUE, so it fits in a short without loss and doubles as the "no water"
	 * marker that walkHeight can return.
	 */
	public final short[] water; // water surface, NONE when dry
	public final byte[] tier;
	public final byte[] surface; // Surface code of the standing surface
	public final int[] flags;
	public final byte[] drop;
	/**
	 * Filled with (byte) 255, which Java stores as -1; headroomAt masks with & 255 so callers see
	 * 0..255 rather than a negative value.
	 */
	public final byte[] headroom; // read unsigned; 255 by default
	public final byte[] zone;
	public final byte[] under;

	// ---- features -----------------------------------------------------------------------
	public final List<Start> starts = new ArrayList<>();
	public final List<Expansion> expansions = new ArrayList<>();
	public final List<Ramp> ramps = new ArrayList<>();
	public final List<Road> roads = new ArrayList<>();
	public final List<Bridge> bridges = new ArrayList<>();
	public final List<Tunnel> tunnels = new ArrayList<>();
	public final List<Structure> structures = new ArrayList<>();
	public final List<ResourceNode> resources = new ArrayList<>();
	public final List<EventSite> events = new ArrayList<>();
	public final List<Tree> trees = new ArrayList<>();
	/**
	 * FeatureIndex keeps a reference to this list and stores positions in it, so features appended
	 * after index() first runs are absent from its chunk lookup.
	 */
	public final List<Feature> features = new ArrayList<>();

	public final List<String> warnings = new ArrayList<>();
	public Metrics metrics = new Metrics();

	/** Chunk acceleration index, built lazily on first use. */
	private volatile FeatureIndex index;

	/**
	 * Double-checked locking: the volatile field lets later callers skip the lock, and the local
	 * copy avoids a second volatile read on that fast path.
	 */
	public FeatureIndex index() {
		FeatureIndex i = index;
		if (i == null) synchronized (this) { if (index == null) index = new FeatureIndex(this); i = index; }
		return i;
	}

	/** The bridge with the given id, or null. */
	public Bridge bridge(int id) {
		// Linear scan; if two bridges share an id, the earlier one in the list wins.
		for (Bridge b : bridges) if (b.id == id) return b;
		return null;
	}

	public record Start(int team, int player, int x, int z, double facing) {}

	public enum ExpansionKind { MAIN, NATURAL, THIRD, CONTESTED }

	public record Expansion(ExpansionKind kind, int team, int x, int z, int radius) {}

	public record Ramp(double cx, double cz, double nx, double nz, int width, int length,
	                   int hHigh, int hLow, boolean main) {}

	public enum RoadClass { MAIN, MINOR, STREET, PATH }

	public record Road(RoadClass cls, int width, List<int[]> centerline) {}

	public enum ResourceType { WOOD, STONE, GOLD, ORE, CRYSTAL, OIL, FOOD, VEIN, SUPPLY }

	public enum ResourceTier { BASE, NATURAL, EXPANSION, CONTESTED }

	public record ResourceNode(int id, ResourceType type, ResourceTier tier, int x, int z,
			int amount, int radius, int team) {}

	public enum EventType { TREASURE, BANDIT_CAMP, RELIC_ALTAR, MERCHANT_CAMP, WEATHER_ZONE }

	public record EventSite(int id, EventType type, int x, int z, int radius) {}

	public record Tree(int x, int z, int y, int kind, int height) {}

	public static final class Metrics {
		public boolean valid;
		public double startDistanceSpread;
		public double resourceValueSpread;
		public double naturalDistanceSpread;
		public double chokeDistanceSpread;
		public int[] nearestEnemyPath = new int[0];
		public int[] naturalPath = new int[0];
		public int[] contestedPath = new int[0];
		public int[] resourceValue = new int[0];
		public EnumMap<VehicleClass, Boolean> connected = new EnumMap<>(VehicleClass.class);
		public long generateMillis;
		public List<String> failures = new ArrayList<>();
	}

	/**
	 * Every column array has size*size entries, so a 1536 map allocates 2,359,296 entries per
	 * array; all are zero except water (NONE) and headroom (255).
	 */
	public MapPlan(MapOptions options, int step, int waterTop) {
		this.options = options;
		this.size = options.size;
		this.theme = options.effectiveTheme();
		this.step = step;
		this.waterTop = waterTop;
		this.floorY = (BASE_Y + 10) - 20; // = BASE_Y - 10
		this.topY = floorY + options.band - 1;
		int n = size * size;
		height = new short[n];
		water = new short[n];
		Arrays.fill(water, (short) NONE);
		tier = new byte[n];
		surface = new byte[n];
		flags = new int[n];
		drop = new byte[n];
		headroom = new byte[n];
		Arrays.fill(headroom, (byte) 255);
		zone = new byte[n];
		under = new byte[n];
	}

	/**
	 * No bounds check, so an x outside 0..size-1 silently lands in a neighbouring row; callers
	 * should test with in first.
	 */
	public int idx(int x, int z) { return z * size + x; }

	public boolean in(int x, int z) { return x >= 0 && z >= 0 && x < size && z < size; }

	public boolean has(int i, int f) { return (flags[i] & f) != 0; }

	public Surface surfaceAt(int i) { return Surface.of(surface[i]); }

	/** Walkable height of a column: NONE over deep water, voids and open water, the water surface on fords and ice. */
	public int walkHeight(int i) {
		// Order matters: a column flagged both F_DEEP and F_ICE yields NONE, and one flagged
		// F_WATER|F_FORD yields water[i], because the ford/ice test runs before the open-water
		// test.
		int f = flags[i];
		if ((f & (F_DEEP | F_VOID)) != 0) return NONE;
		if ((f & (F_FORD | F_ICE)) != 0) return water[i]; // walk the shallow/frozen surface
		if ((f & F_WATER) != 0) return NONE;
		return height[i];
	}

	/** Clear air above a column's standing surface. */
	public int headroomAt(int i) { return headroom[i] & 255; }
}
