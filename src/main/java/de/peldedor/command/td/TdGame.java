package de.peldedor.command.td;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SplittableRandom;

/**
 * The TD simulation, built on java.util only. Callers drive it with
 * {@link #tick()}; everything needed to animate a tick is left in
 * {@link #events}, which is cleared at the start of every tick.
 */
public final class TdGame {

	/** fixed simulation step */
	public static final double DT = 0.05;
	public static final int TICKS_PER_SECOND = 20;

	public enum Phase {
		RUNNING, WON, LOST
	}

	public enum Targeting {
		FIRST, LAST, STRONG, WEAK, CLOSE
	}

	/** why an action failed (or OK) */
	public enum Result {
		OK, NO_GOLD, OUTSIDE, NOT_BUILDABLE, OCCUPIED, CREEP_IN_WAY, BLOCKS_PATH, UNKNOWN, MAX_LEVEL,
		NOT_YOURS, COOLDOWN, NOT_NOW, CAP, OVER, CHOOSE_BRANCH, NO_SOCKET, NO_ITEM, NOT_IN_SET
	}

	public enum EventType {
		WAVE_START, WAVE_CLEARED, SPAWN, SHOT, CHAIN, SPLASH, KILL, LEAK, SPLIT, REVIVE, INTEREST, BONUS,
		TOWER_BUILT, TOWER_UPGRADED, TOWER_SOLD, METEOR, FROST_WAVE, POWERUP, GAME_OVER, RELIC_OFFER,
		RELIC_PICKED, ITEM_USED, RESEARCH
	}

	/** a short-lived visual event. Targets may be live creeps for tracers;
	 * flags carry what the target was (see {@link #AIR}). */
	public record Event(EventType type, int id, int other, float x, float y, float x2, float y2, float value,
			String key, int flags) {

		/** the event's primary target was airborne */
		public static final int AIR = 1;

		public Event(EventType type, int id, int other, float x, float y, float x2, float y2, float value,
				String key) {
			this(type, id, other, x, y, x2, y2, value, key, 0);
		}

		public boolean air() {
			return (flags & AIR) != 0;
		}
	}

	public static final class Creep {
		public int id;
		public int wave;
		public int lane;
		public TdData.CreepDef def;
		public double x, y;
		public double hp, maxHp;
		public double armor;
		public double speed;
		public int bounty;
		public int lives;

		public double slow, slowTime;
		public double poisonDps, poisonTime;
		public double healTimer;
		public double reviveTime;
		public int poisonSource = -1;
		public double shred;
		public double burnDps, burnTime;
		public int burnSource = -1;
		public boolean revived;
		public boolean dead;

		/** heading (unit vector) — creeps can only turn so fast */
		public double hx, hy = 1;
		/** this creep's signed lateral route offset (constant for its lifetime) */
		public double lateral;
		/** air route target */
		public double targetX, targetY;
		/** seconds spent unable to make progress */
		public double stuck;

		public boolean air() {
			return def.air;
		}

		public boolean targetable() {
			return !dead && reviveTime <= 0;
		}

		public double hpFraction() {
			// Overkill leaves hp negative; the fraction is clamped at 0.
			return maxHp <= 0 ? 0 : Math.max(0, hp / maxHp);
		}
	}

	public static final class Tower {
		public int id;
		public int x, y;
		public int size;
		public int level = 1;
		public int owner;
		public int builder;
		public TdData.TowerDef def;
		public double cooldown;
		public double buildLeft;
		public double placedAt;
		public int invested;
		public int kills;
		public double damageDone;
		public Targeting targeting = Targeting.FIRST;
		public double auraDamage, auraSpeed;
		public int lastTarget = -1;
		public double aim;
		/** path branch taken at the choice level; -1 = not yet */
		public int branch = -1;
		/** crystals socketed: damage, range, speed */
		public final int[] crystals = new int[3];
		/** socketed weapon module (one) */
		public ShopItem module;

		public int sockets() {
			return de.peldedor.command.td.ShopItem.sockets(level);
		}

		public int socketed() {
			return crystals[0] + crystals[1] + crystals[2];
		}

		public TdData.Kind kind() {
			return def.kindAt(level, Math.max(0, branch));
		}

		public double cx() {
			return x + size / 2.0;
		}

		public double cy() {
			return y + size / 2.0;
		}

		/** the def's level data for the tower's current level and path branch */
		public TdData.Level stats() {
			return def.level(level, Math.max(0, branch));
		}
	}

	/** a projectile in flight; damage resolves when it arrives */
	static final class Projectile {
		Tower tower;
		TdData.Level lvl;
		int target;
		double x, y, tx, ty;
		double speed;
		boolean targetAir;
	}

	/** a queued creep waiting out its spawn delay */
	static final class Pending {
		double at;
		TdData.CreepDef def;
		int wave;
		int lane;
		double hpMul;
		double bountyMul;
	}

	/** economy and progression of one account */
	public static final class Account {
		public int gold;
		public final int[] powerups = new int[PowerUp.values().length];
		public int earned;
		public int spent;
		public int interest;
		public final Map<String, int[]> research = new LinkedHashMap<>();
		public final List<String> relics = new ArrayList<>();
		/** relic offer currently waiting for a pick */
		public final List<String> offer = new ArrayList<>();
		public int rerolls;
		public int freeRerolls;
		/** seconds of bounty boost left */
		public double goldBoostLeft;

		/** summed relic values per effect key */
		private final Map<String, Double> relicFx = new HashMap<>();

		public double relic(String effect) {
			return relicFx.getOrDefault(effect, 0.0);
		}

		void addRelic(TdData.RelicDef r) {
			relics.add(r.id);
			relicFx.merge(r.effect, r.value, Double::sum);
		}

		public int research(String tower, int track) {
			int[] r = research.get(tower);
			return r == null ? 0 : r[track];
		}

		public int level(PowerUp p) {
			return powerups[p.ordinal()];
		}

		public int total() {
			int s = 0;
			for (int l : powerups)
				s += l;
			return s;
		}
	}

	/** per-player stats, ability cooldowns and item bag */
	public static final class PlayerStats {
		public int kills;
		public int built;
		public int upgrades;
		public int sold;
		public int leaksSeen;
		public long damage;
		public final double[] cooldown = new double[Ability.values().length];
		public final EnumMap<ShopItem, Integer> bag = new EnumMap<>(ShopItem.class);
	}

	public final TdRules rules;
	public final TdData data;
	public final TdField field;
	public final TdGrid grid;
	public final FlowField flow;
	public final TdData.WaveSet set;
	public final Account[] accounts;
	public final PlayerStats[] players;

	public final List<Creep> creeps = new ArrayList<>();
	public final Map<Integer, Tower> towers = new LinkedHashMap<>();
	public final List<Event> events = new ArrayList<>();
	final List<Projectile> projectiles = new ArrayList<>();
	final List<Pending> pending = new ArrayList<>();
	private final SplittableRandom rng;

	public Phase phase = Phase.RUNNING;
	public int tick;
	/** waves started so far */
	public int wave;
	/** seconds until the next wave starts; negative = a wave is spawning or no wave is left. does not advance while paused */
	public double timer;
	public boolean paused;
	public int lives;
	public int leaks;
	public int kills;
	public int spawned;

	private int nextCreepId = 1;
	private int nextTowerId = 1;
	/** sim time when the current wave started spawning */
	private double waveStartTime;
	/** living creeps per wave */
	private final Map<Integer, Integer> waveAlive = new LinkedHashMap<>();
	private boolean auraDirty = true;

	/** elapsed simulation time */
	public double time;
	/** overdrive time remaining (whole-board fire rate) */
	public double overdriveLeft;

	/** the map's definition */
	public final TdData.MapDef mapDef;
	/** ids of the towers offered by this game's tower set, in set order */
	public final java.util.Set<String> towerIds = new java.util.LinkedHashSet<>();
	/** wall-clock cost of the last {@link #tick()} (diagnostics) */
	public long lastTickNanos;

	// spatial index over creeps for range queries (4-tile buckets)
	private static final int BUCKET = 4;
	private final int bw, bh;
	private int[] bucketStart;
	private int[] bucketNext;
	private Creep[] creepArr = new Creep[64];
	/** largest body radius among the creeps in the buckets */
	private double maxCreepRadius;

	// visitor state shared with pick()
	private Creep best;
	private double bestScore;

	/** the most recently placed tower */
	public Tower lastTower;

	public static final int RESEARCH_MAX = 3;

	public TdGame(TdRules rules, TdData data, long seed) {
		this.rules = rules;
		this.data = data;
		this.field = rules.field();
		this.grid = field.newGrid();
		this.flow = new FlowField(grid.w, grid.h);
		flow.compute(grid);
		TdData.WaveSet s = data.waveSets.get(rules.waveSet);
		// An unknown wave set name falls back to the first set.
		this.set = s != null ? s : data.waveSets.values().iterator().next();
		this.rng = new SplittableRandom(seed);
		this.accounts = new Account[rules.accounts()];
		for (int i = 0; i < accounts.length; i++) {
			accounts[i] = new Account();
			accounts[i].gold = (int) Math.round(rules.startGoldPerAccount() * (1.0 + rules.perkStartGold));
			accounts[i].freeRerolls = rules.perkFreeRerolls;
		}
		this.mapDef = data.map(rules.map);
		for (TdData.TowerDef t : data.towers(rules.towerSet))
			towerIds.add(t.id);
		this.players = new PlayerStats[Math.max(1, rules.players)];
		for (int i = 0; i < players.length; i++)
			players[i] = new PlayerStats();
		this.lives = rules.lives + rules.perkLives;
		this.timer = rules.firstBreak;

		// Ceiling division, so a 30-wide grid needs 8 buckets.
		this.bw = (grid.w + BUCKET - 1) / BUCKET;
		this.bh = (grid.h + BUCKET - 1) / BUCKET;
		this.bucketStart = new int[bw * bh];
		this.bucketNext = new int[64];
	}

	/** 0 for endless */
	public int totalWaves() {
		return rules.endless() ? 0 : rules.waves;
	}

	public int accountOf(int slot) {
		// In SHARED mode every slot maps to account 0; otherwise the slot is clamped into range.
		return rules.goldMode == TdRules.GoldMode.SHARED ? 0
				: Math.max(0, Math.min(accounts.length - 1, slot));
	}

	public Account account(int slot) {
		return accounts[accountOf(slot)];
	}

	public PlayerStats stats(int slot) {
		return players[Math.max(0, Math.min(players.length - 1, slot))];
	}

	public boolean over() {
		return phase != Phase.RUNNING;
	}

	public boolean spawning() {
		return !pending.isEmpty();
	}

	public int pendingCount() {
		return pending.size();
	}

	// ---------------------------------------------------------------------------------------- ticking

	public void tick() {
		if (paused || over())
			return;
		long t0 = System.nanoTime();
		tick++;
		time += DT;
		events.clear();

		// Grid edits bump grid.version; the flow field is recomputed lazily on the next tick.
		if (flow.gridVersion != grid.version)
			flow.compute(grid);

		// wave timing
		if (timer >= 0) {
			// Without autoStart the timer rests at 0 until callNextWave.
			timer = Math.max(0, timer - DT);
			if (timer <= 0 && rules.autoStart && hasNextWave())
				startNextWave();
		}
		spawnPending();

		// player timers
		for (PlayerStats p : players)
			for (int i = 0; i < p.cooldown.length; i++)
				p.cooldown[i] = Math.max(0, p.cooldown[i] - DT);
		overdriveLeft = Math.max(0, overdriveLeft - DT);
		for (Account a : accounts)
			a.goldBoostLeft = Math.max(0, a.goldBoostLeft - DT);

		// Buckets are filled from positions before this tick's movement; query re-reads the live
		// positions when it measures distance.
		rebuildBuckets();
		updateCreeps();
		if (auraDirty)
			computeAuras();
		updateTowers();
		updateProjectiles();
		// Dead creeps stay in the list until here; they are skipped through targetable() and the
		// dead checks.
		removeDead();

		// win/lose
		if (lives <= 0) {
			lives = 0;
			phase = Phase.LOST;
			events.add(new Event(EventType.GAME_OVER, 0, 0, 0, 0, 0, 0, 0, "lost"));
		} else if (!rules.endless() && wave >= rules.waves && pending.isEmpty() && creeps.isEmpty()) {
			phase = Phase.WON;
			events.add(new Event(EventType.GAME_OVER, 1, 0, 0, 0, 0, 0, 0, "won"));
		}
		lastTickNanos = System.nanoTime() - t0;
	}

	// ---------------------------------------------------------------------------------------- waves

	public boolean hasNextWave() {
		return rules.endless() || wave < rules.waves;
	}

	/** starts the next wave now and converts the remaining break into a gold bonus */
	public Result callNextWave(int slot) {
		if (over())
			return Result.OVER;
		if (!hasNextWave() || timer < 0)
			return Result.NOT_NOW;
		// The unused break is paid at half a second's worth per second, scaled by the next wave.
		// Timer 10, wave 4 and growth 0.5 give round(10 * 0.5 * 4.5) = 23.
		int bonus = (int) Math.round(timer * 0.5 * (2.0 + (wave + 1) * rules.bountyGrowth));
		if (bonus > 0) {
			Account a = account(slot);
			a.gold += bonus;
			a.earned += bonus;
			events.add(new Event(EventType.BONUS, accountOf(slot), slot, 0, 0, 0, 0, bonus, null));
		}
		startNextWave();
		return Result.OK;
	}

	/** starts the next wave immediately */
	public void startNextWave() {
		if (!hasNextWave())
			return;
		wave++;
		// interest pays before the wave money
		if (wave >= 2)
			for (int i = 0; i < accounts.length; i++) {
				Account a = accounts[i];
				// Interest is floor(gold * rate), capped. For example, 500 gold at 0.05 gives 25
				// unless the cap is lower.
				int amt = (int) Math.min(Math.floor(a.gold * interestRate(a)), interestCap(a, wave));
				if (amt > 0) {
					a.gold += amt;
					a.earned += amt;
					a.interest += amt;
					events.add(new Event(EventType.INTEREST, i, 0, 0, 0, 0, 0, amt, null));
				}
			}
		int wg = rules.waveGold(wave);
		for (Account a : accounts) {
			int g = wg + (int) a.relic("wave_gold");
			a.gold += g;
			a.earned += g;
			// LIFESPRING adds its level in lives every third wave, once for each account that owns
			// it.
			if (a.level(PowerUp.LIFESPRING) > 0 && wave % 3 == 0)
				lives += a.level(PowerUp.LIFESPRING);
			if (a.relic("curse_gold") > 0 && wave % 5 == 0 && lives > 1)
				lives--;
		}

		TdData.WaveDef w = set.template(wave, totalWaves());
		// Boss waves are never converted to air.
		boolean airWave = mapDef.airEvery > 0 && wave % mapDef.airEvery == 0 && !w.boss;
		waveStartTime = time;
		int lanes = field.spawns.length;
		int laneIdx = 0;
		for (TdData.Group g : w.groups) {
			TdData.CreepDef def = data.creep(g.creep);
			// sky waves swap ground creeps for fliers of matching class
			if (airWave && !def.air) {
				// Fast creeps become one flier type and slower ones the other.
				TdData.CreepDef air = data.creep(def.speed >= 2 ? "vex" : "phantom");
				def = air;
			}
			for (int k = 0; k < g.count; k++) {
				Pending p = new Pending();
				// Each group's creeps are due from its delay onward, one per interval.
				p.at = time + g.delay + k * g.interval;
				p.def = def;
				p.wave = wave;
				// Lanes are dealt round-robin across every creep of the wave, not per group.
				p.lane = laneIdx++ % lanes;
				p.hpMul = g.hp;
				p.bountyMul = g.bounty;
				pending.add(p);
			}
		}
		// Queued creeps are sorted by due time so spawnPending can pop from the front; equal times
		// keep their queue order.
		pending.sort((a, b) -> Double.compare(a.at, b.at));
		// The wave is registered with a count of 0 before anything spawns.
		waveAlive.merge(wave, 0, Integer::sum);
		// Negative timer marks a wave as spawning; spawnPending restarts the countdown.
		timer = -1;
		events.add(new Event(EventType.WAVE_START, wave, w.boss ? 1 : 0, 0, 0, 0, 0, w.count(), null));
	}

	/** the wave that will start when the current break runs out (null if none) */
	public TdData.WaveDef nextWaveDef() {
		return hasNextWave() ? set.template(wave + 1, totalWaves()) : null;
	}

	/** the latest started wave (null before the first) */
	public TdData.WaveDef currentWaveDef() {
		return wave > 0 ? set.template(wave, totalWaves()) : null;
	}

	private void spawnPending() {
		// time is a running sum of 0.05 steps and drifts slightly, so a creep due exactly on a
		// tick would otherwise slip to the next one.
		while (!pending.isEmpty() && pending.get(0).at <= time + 1e-9) {
			Pending p = pending.remove(0);
			spawn(p.def, p.wave, p.lane, p.hpMul, p.bountyMul, null, 0);
		}
		// all creeps are out: start the countdown to the next wave
		if (pending.isEmpty() && timer < 0 && wave > 0)
			timer = hasNextWave() ? rules.breakTime
					+ (currentWaveDef() != null && currentWaveDef().boss ? 10 : 0) : -1;
	}

	public double creepHp(TdData.CreepDef def, int w) {
		return rules.waveHpScale(w) * def.hp * rules.playerFactor() * mapDef.hp;
	}

	Creep spawn(TdData.CreepDef def, int w, int lane, double hpMul, double bountyMul, Creep parent, int index) {
		Creep c = new Creep();
		c.id = nextCreepId++;
		c.def = def;
		c.wave = w;
		c.lane = lane;
		if (parent != null) {
			c.maxHp = parent.maxHp * def.hp;
			// Children's maxHp is the parent's maxHp times the child's hp factor. Bounty is a
			// third of the parent's, at least 1.
			c.bounty = Math.max(1, parent.bounty / 3);
			// spread the children around the parent; ground children fall back to the
			// parent's spot when the offset is not walkable
			double a = index * 2.4 + rng.nextDouble(), rr = 0.3;
			double ox = Math.cos(a) * rr, oy = Math.sin(a) * rr;
			c.x = parent.x + ox;
			c.y = parent.y + oy;
			if (!def.air && !grid.walkable((int) Math.floor(c.x), (int) Math.floor(c.y))) {
				c.x = parent.x;
				c.y = parent.y;
			}
			c.hx = parent.hx;
			c.hy = parent.hy;
		} else {
			c.maxHp = creepHp(def, w) * hpMul;
			c.bounty = (int) Math.max(1, Math.round(rules.waveBounty(w) * def.bounty * bountyMul));
			double[] sp = field.spawnPoint(lane);
			// Spawn x is jittered by up to ±1.4 tiles.
			c.x = sp[0] + (rng.nextDouble() - 0.5) * 2.8;
			c.y = sp[1];
		}
		c.hp = c.maxHp;
		c.armor = def.armor + rules.armorBonus(w);
		c.speed = def.speed * rules.speedFactor(w);
		c.lives = def.lives;
		// random lateral offset per creep
		c.lateral = (rng.nextDouble() - 0.5) * 0.44;
		double[] ex = field.exitPoint();
		c.targetX = ex[0];
		c.targetY = ex[1] + 0.5;
		creeps.add(c);
		spawned++;
		waveAlive.merge(w, 1, Integer::sum);
		events.add(new Event(EventType.SPAWN, c.id, 0, (float) c.x, (float) c.y, 0, 0, 0, def.id));
		return c;
	}

	// ---------------------------------------------------------------------------------------- movement

	private void updateCreeps() {
		// The size is read once, so split children added during this pass through kills by damage
		// over time are not moved until the next tick.
		int n = creeps.size();
		for (int i = 0; i < n; i++) {
			Creep c = creeps.get(i);
			if (c.dead)
				continue;
			// dead-but-waiting — expires without acting
			if (c.reviveTime > 0) {
				c.reviveTime -= DT;
				if (c.reviveTime <= 0) {
					c.reviveTime = 0;
					// def.revive is the fraction of maxHp restored; 0.5 on 200 max gives 100 hp.
					c.hp = c.maxHp * c.def.revive;
					events.add(new Event(EventType.REVIVE, c.id, 0, (float) c.x, (float) c.y, 0, 0, 0, c.def.id));
				}
				continue;
			}

			// debuff ticks
			if (c.slowTime > 0) {
				c.slowTime -= DT;
				if (c.slowTime <= 0)
					c.slow = 0;
			}
			if (c.poisonTime > 0) {
				c.poisonTime -= DT;
				Tower src = towers.get(c.poisonSource);
				hurt(c, c.poisonDps * DT, Damage.Attack.CHAOS, src, true);
				if (c.poisonTime <= 0)
					c.poisonDps = 0;
				if (c.dead || c.reviveTime > 0)
					continue;
			}
			if (c.burnTime > 0) {
				c.burnTime -= DT;
				hurt(c, c.burnDps * DT, Damage.Attack.CHAOS, towers.get(c.burnSource), true);
				if (c.burnTime <= 0)
					c.burnDps = 0;
				if (c.dead || c.reviveTime > 0)
					continue;
			}
			if (c.def.healAura > 0) {
				c.healTimer -= DT;
				if (c.healTimer <= 0) {
					c.healTimer = 2.0;
					healAround(c, 2.5, c.def.healAura, false);
				}
			}

			double step = c.speed * (1.0 - c.slow) * DT;
			if (c.air()) {
				moveAir(c, step);
			} else {
				moveGround(c, step);
			}
		}
	}

	private void moveAir(Creep c, double step) {
		double dx = c.targetX - c.x, dy = c.targetY - c.y;
		double d = Math.sqrt(dx * dx + dy * dy);
		// A flier leaks once the exit is within one step.
		if (d <= step || d < 0.05) {
			leak(c);
			return;
		}
		c.hx = dx / d;
		c.hy = dy / d;
		c.x += c.hx * step;
		c.y += c.hy * step;
	}

	/** steers a ground creep along the flow field towards the exit */
	private void moveGround(Creep c, double step) {
		int cx = (int) Math.floor(c.x), cy = (int) Math.floor(c.y);
		if (!grid.in(cx, cy)) {
			cx = Math.max(0, Math.min(grid.w - 1, cx));
			cy = Math.max(0, Math.min(grid.h - 1, cy));
		}
		int cell = cy * grid.w + cx;
		// A distance of 0 marks an exit cell; a ground creep standing on one leaks.
		if (flow.dist[cell] == 0) {
			leak(c);
			return;
		}
		int n1 = flow.next[cell];
		// no next cell, or the cell cannot reach the exit
		if (n1 < 0 || flow.dist[cell] >= 1073741823) {
			unstick(c, cx, cy);
			return;
		}
		// aim up to three cells ahead along the flow field while the way there is clear
		double tx = n1 % grid.w + 0.5, ty = n1 / grid.w + 0.5;
		int prev = n1;
		for (int k = 0; k < 3; k++) {
			int nk = flow.next[prev];
			if (nk < 0)
				break;
			double nx = nk % grid.w + 0.5, ny = nk / grid.w + 0.5;
			if (!clear(c.x, c.y, nx, ny, c.def.radius))
				break;
			tx = nx;
			ty = ny;
			prev = nk;
		}
		double dx = tx - c.x, dy = ty - c.y;
		double d = Math.sqrt(dx * dx + dy * dy);
		if (d < 1e-6)
			return;
		double ux = dx / d, uy = dy / d;
		// heading turns with inertia: no sharp angles, only gentle curves
		c.hx = c.hx * 0.6 + ux * 0.4;
		c.hy = c.hy * 0.6 + uy * 0.4;
		double hl = Math.sqrt(c.hx * c.hx + c.hy * c.hy);
		if (hl > 1e-6) {
			c.hx /= hl;
			c.hy /= hl;
		}
		// Capping the step at the distance keeps a creep from overshooting the point it aims at.
		double s = Math.min(step, d);
		c.x += ux * s;
		c.y += uy * s;
	}

	/** every cell the body (footprint-size square) crosses along the way is walkable */
	boolean clear(double x0, double y0, double x1, double y1, double r) {
		double dx = x1 - x0, dy = y1 - y0;
		double len = Math.sqrt(dx * dx + dy * dy);
		// The path is sampled every 0.25 tiles, from the first step up to and including the end
		// point; the start is not checked. A length of 1.1 gives 5 samples.
		int n = Math.max(1, (int) Math.ceil(len / 0.25));
		for (int i = 1; i <= n; i++) {
			double t = i / (double) n;
			double px = x0 + dx * t, py = y0 + dy * t;
			// The four corners of a square with half-size r must all lie on walkable cells.
			if (!grid.walkable((int) Math.floor(px - r), (int) Math.floor(py - r)))
				return false;
			if (!grid.walkable((int) Math.floor(px + r), (int) Math.floor(py - r)))
				return false;
			if (!grid.walkable((int) Math.floor(px - r), (int) Math.floor(py + r)))
				return false;
			if (!grid.walkable((int) Math.floor(px + r), (int) Math.floor(py + r)))
				return false;
		}
		return true;
	}

	private void unstick(Creep c, int cx, int cy) {
		c.stuck += DT;
		// nudge towards the closest reachable free cell in the neighborhood
		int best = -1;
		double bd = Double.MAX_VALUE;
		// The search widens ring by ring up to 6 and stops at the first radius that yields any
		// candidate. Each pass rescans the whole square, inner cells included.
		for (int r = 1; r <= 6 && best < 0; r++)
			for (int y = cy - r; y <= cy + r; y++)
				for (int x = cx - r; x <= cx + r; x++) {
					if (!grid.in(x, y))
						continue;
					int i = y * grid.w + x;
					if (!grid.walkable(i) || flow.dist[i] >= 1073741823)
						continue;
					double d = (x + 0.5 - c.x) * (x + 0.5 - c.x) + (y + 0.5 - c.y) * (y + 0.5 - c.y);
					if (d < bd) {
						bd = d;
						best = i;
					}
				}
		// The creep teleports to the centre of the chosen cell; stuck is left running.
		if (best >= 0) {
			c.x = best % grid.w + 0.5;
			c.y = best / grid.w + 0.5;
		} else if (c.stuck > 3) {
			// nothing reachable nearby for a while: back to the lane's spawn point
			double[] sp = field.spawnPoint(c.lane);
			c.x = sp[0];
			c.y = sp[1];
			c.stuck = 0;
		}
	}

	private void leak(Creep c) {
		c.dead = true;
		lives -= c.lives;
		leaks++;
		for (PlayerStats p : players)
			p.leaksSeen++;
		events.add(new Event(EventType.LEAK, c.id, c.lives, (float) c.x, (float) c.y, 0, 0, c.lives, c.def.id,
				c.air() ? Event.AIR : 0));
		waveDone(c);
	}

	private void waveDone(Creep c) {
		Integer left = waveAlive.merge(c.wave, -1, Integer::sum);
		// A wave counts as cleared only once nothing of it is alive and, for the newest wave,
		// nothing is still queued to spawn.
		if (left != null && left <= 0 && (c.wave < wave || pending.isEmpty())) {
			waveAlive.remove(c.wave);
			events.add(new Event(EventType.WAVE_CLEARED, c.wave, 0, 0, 0, 0, 0, 0, null));
			// every account rolls relics after a boss wave
			if (set.template(c.wave, totalWaves()).boss)
				for (int i = 0; i < accounts.length; i++)
					offerRelics(i);
		}
	}

	/** heal pulse: heals every living creep inside the radius */
	private void healAround(Creep src, double radius, double frac, boolean includeSelf) {
		double r2 = radius * radius;
		for (Creep o : creeps) {
			if (o.dead || o.reviveTime > 0)
				continue;
			if (!includeSelf && o == src)
				continue;
			double dx = o.x - src.x, dy = o.y - src.y;
			if (dx * dx + dy * dy <= r2)
				o.hp = Math.min(o.maxHp, o.hp + o.maxHp * frac);
		}
	}

	// ---------------------------------------------------------------------------------------- creep queries

	/** tiles of travel still ahead (0 = at the exit). air: straight-line */
	public double remaining(Creep c) {
		if (c.air()) {
			double dx = c.targetX - c.x, dy = c.targetY - c.y;
			return Math.sqrt(dx * dx + dy * dy);
		}
		int cx = Math.max(0, Math.min(grid.w - 1, (int) Math.floor(c.x)));
		int cy = Math.max(0, Math.min(grid.h - 1, (int) Math.floor(c.y)));
		int d = flow.dist[cy * grid.w + cx];
		// flow.dist is stored in tenths of a tile, so 35 means 3.5 tiles. Unreachable cells score
		// 1e6, which ranks them last under FIRST.
		return d >= 1073741823 ? 1e6 : d / 10.0;
	}

	/** applies typed damage to a creep. {@code dot} damage bypasses type/armor rules. */
	void hurt(Creep c, double raw, Damage.Attack attack, Tower src, boolean dot) {
		if (c.dead || c.reviveTime > 0)
			return;
		// Shred lowers the armor used here; damage over time skips the armor and type rules
		// entirely.
		double dmg = dot ? raw : Damage.apply(raw, attack, c.def.armorType, c.armor - c.shred, c.def.immune);
		if (dmg <= 0)
			return;
		double before = c.hp;
		c.hp -= dmg;
		// Only the hp actually removed is credited. A 50 damage hit on a creep at 30 hp counts 30.
		double dealt = Math.min(before, dmg);
		if (src != null) {
			src.damageDone += dealt;
			// The long cast drops each hit's fraction, so many small damage-over-time ticks credit
			// less than their sum.
			stats(src.builder).damage += (long) dealt;
		}
		if (c.hp > 0)
			return;

		// death
		if (c.def.revive > 0 && !c.revived) {
			// revives once after a delay
			c.revived = true;
			c.hp = 0;
			c.reviveTime = c.def.reviveDelay;
			c.slow = 0;
			c.slowTime = 0;
			c.poisonDps = 0;
			c.poisonTime = 0;
			c.burnDps = 0;
			c.burnTime = 0;
			return;
		}
		c.dead = true;
		kills++;
		// Damage over time whose tower was sold arrives with a null source and pays account 0.
		int acc = src != null ? src.owner : 0;
		Account a = accounts[Math.min(acc, accounts.length - 1)];
		// Bounty bonuses add up rather than multiply. A GOLDFINGER level worth 0.1 plus a 0.2
		// bounty relic turns a 10 bounty into round(10 * 1.3) = 13.
		double bm = 1.0 + PowerUp.GOLDFINGER.perLevel * a.level(PowerUp.GOLDFINGER) + a.relic("bounty")
				+ a.relic("curse_gold");
		if (a.goldBoostLeft > 0)
			bm += ShopItem.GOLD_BOOST.value;
		int bounty = (int) Math.round(c.bounty * bm);
		a.gold += bounty;
		a.earned += bounty;
		if (src != null) {
			src.kills++;
			stats(src.builder).kills++;
		}
		events.add(new Event(EventType.KILL, c.id, src != null ? src.id : -1, (float) c.x, (float) c.y, 0, 0,
				bounty, c.def.id, c.air() ? Event.AIR : 0));

		if (c.def.healOnDeath > 0)
			healAround(c, 3.0, c.def.healOnDeath, false);
		// The children are spawned before waveDone below, so the wave's alive count rises before
		// the parent is subtracted and cannot reach zero while children remain.
		if (c.def.splitInto != null && c.def.splitCount > 0) {
			TdData.CreepDef child = data.creep(c.def.splitInto);
			for (int k = 0; k < c.def.splitCount; k++)
				spawn(child, c.wave, c.lane, 1.0, 1.0, c, k);
			events.add(new Event(EventType.SPLIT, c.id, c.def.splitCount, (float) c.x, (float) c.y, 0, 0, 0,
					child.id));
		}
		waveDone(c);
	}

	private void removeDead() {
		creeps.removeIf(c -> c.dead);
	}

	// ---------------------------------------------------------------------------------------- spatial

	private void rebuildBuckets() {
		int n = creeps.size();
		if (creepArr.length < n)
			creepArr = new Creep[n * 2];
		if (bucketNext.length < n)
			bucketNext = new int[n * 2];
		java.util.Arrays.fill(bucketStart, -1);
		maxCreepRadius = 0;
		for (int i = 0; i < n; i++) {
			Creep c = creeps.get(i);
			creepArr[i] = c;
			maxCreepRadius = Math.max(maxCreepRadius, c.def.radius);
			// Creeps off the grid are clamped into the edge buckets so they can still be found.
			int bx = Math.max(0, Math.min(bw - 1, (int) Math.floor(c.x) / BUCKET));
			int by = Math.max(0, Math.min(bh - 1, (int) Math.floor(c.y) / BUCKET));
			int b = by * bw + bx;
			// Each bucket is a singly linked list threaded through bucketNext by creep index, with
			// new entries pushed at the head.
			bucketNext[i] = bucketStart[b];
			bucketStart[b] = i;
		}
	}

	/** visits all targetable creeps within {@code radius} tiles of a point */
	void query(double x, double y, double radius, CreepVisitor v) {
		double reach = radius + maxCreepRadius;
		int bx0 = Math.max(0, (int) Math.floor((x - reach) / BUCKET));
		int bx1 = Math.min(bw - 1, (int) Math.floor((x + reach) / BUCKET));
		int by0 = Math.max(0, (int) Math.floor((y - reach) / BUCKET));
		int by1 = Math.min(bh - 1, (int) Math.floor((y + reach) / BUCKET));
		for (int by = by0; by <= by1; by++)
			for (int bx = bx0; bx <= bx1; bx++)
				for (int i = bucketStart[by * bw + bx]; i >= 0; i = bucketNext[i]) {
					Creep c = creepArr[i];
					if (!c.targetable())
						continue;
					double dx = c.x - x, dy = c.y - y;
					double d2 = dx * dx + dy * dy;
					// The creep's body radius widens the hit test, so a creep whose centre is just
					// outside the range is still caught.
					double rr = radius + c.def.radius;
					if (d2 <= rr * rr)
						v.visit(c, d2);
				}
	}

	interface CreepVisitor {
		void visit(Creep c, double d2);
	}

	// ---------------------------------------------------------------------------------------- towers

	private void computeAuras() {
		auraDirty = false;
		for (Tower t : towers.values()) {
			t.auraDamage = 0;
			t.auraSpeed = 0;
		}
		for (Tower s : towers.values()) {
			// A tower still under construction projects no aura. updateTowers marks auras dirty
			// when an aura tower finishes.
			if (s.kind() != TdData.Kind.AURA || s.buildLeft > 0)
				continue;
			TdData.Level l = s.stats();
			// the aura tower's special research scales both its damage and speed aura
			double sp = special(s), r = range(s, l), r2 = r * r;
			for (Tower t : towers.values()) {
				if (t == s || t.kind() == TdData.Kind.AURA)
					continue; // auras never buff auras
				double dx = t.cx() - s.cx(), dy = t.cy() - s.cy();
				if (dx * dx + dy * dy > r2)
					continue;
				// Auras do not stack. A tower takes the strongest damage and speed aura covering
				// it.
				t.auraDamage = Math.max(t.auraDamage, l.auraDamage * sp);
				t.auraSpeed = Math.max(t.auraSpeed, l.auraSpeed * sp);
			}
		}
	}

	Account owner(Tower t) {
		return accounts[Math.min(Math.max(0, t.owner), accounts.length - 1)];
	}

	/** multiplier from the tower's special research track (track 2) */
	double special(Tower t) {
		// Each research level on track 2 adds 15%, so level 3 gives 1.45.
		return 1.0 + 0.15 * owner(t).research(t.def.id, 2);
	}

	/** effective range of a tower: range power-up, relics, crystals, and research for snipers and mazes */
	public double range(Tower t, TdData.Level l) {
		Account a = owner(t);
		double r = l.range * (1 + PowerUp.RANGE.perLevel * a.level(PowerUp.RANGE) + a.relic("range")
				+ ShopItem.CRYSTAL_RANGE.value * t.crystals[1]);
		t.kind();
		if (t.def.role.equals("sniper") || t.def.role.equals("maze"))
			r *= 1 + 0.08 * a.research(t.def.id, 2);
		return r;
	}

	/** tower speed multiplier: tempo upgrades, speed crystals, research, aura, overdrive */
	public double speedMul(Tower t) {
		Account a = owner(t);
		return (1 + PowerUp.TEMPO.perLevel * a.level(PowerUp.TEMPO)) * (1 + t.auraSpeed)
				* (1 + 0.08 * a.research(t.def.id, 1)) * (1 + ShopItem.CRYSTAL_SPEED.value * t.crystals[2])
				* (1 + a.relic("speed")) * (overdriveLeft > 0 ? 2 : 1);
	}

	/** tower damage at its current level: sharpness power-up, relics, damage crystals,
	 * research, aura */
	public double baseDamage(Tower t, TdData.Level l) {
		Account a = owner(t);
		return l.damage * (1 + PowerUp.SHARPNESS.perLevel * a.level(PowerUp.SHARPNESS) + a.relic("damage_all"))
				* (1 + t.auraDamage) * (1 + 0.10 * a.research(t.def.id, 0))
				* (1 + ShopItem.CRYSTAL_DAMAGE.value * t.crystals[0]);
	}

	/** splash radius: the splash power-up widens it, splash towers also scale with their special */
	double splashRadius(Tower t, TdData.Level l) {
		return l.splash * (1 + PowerUp.SPLASH.perLevel * owner(t).level(PowerUp.SPLASH))
				* (t.kind() == TdData.Kind.SPLASH ? special(t) : 1.0);
	}

	/** slow strength: frost power-up and special scale it, capped at 85% */
	double slowOf(Tower t, TdData.Level l) {
		return Math.min(0.85,
				l.slow * (1 + PowerUp.FROST.perLevel * owner(t).level(PowerUp.FROST)) * special(t));
	}

	/** chain jumps: base + research + power-ups + relics */
	int jumps(Tower t, TdData.Level l) {
		Account a = owner(t);
		return l.jumps + a.level(PowerUp.CHAIN) + (int) a.relic("chain_jumps") + a.research(t.def.id, 2);
	}

	/** multishot targets: base + research track 2 */
	int targets(Tower t, TdData.Level l) {
		return l.targets + owner(t).research(t.def.id, 2);
	}

	/** poison damage mirrors the tower's damage stream (power-up + research) */
	double poisonDps(Tower t, TdData.Level l) {
		return l.poisonDps * (1 + owner(t).relic("poison")) * special(t)
				* (baseDamage(t, l) / Math.max(1e-9, l.damage));
	}

	private void updateTowers() {
		for (Tower t : towers.values()) {
			if (t.buildLeft > 0) {
				t.buildLeft -= DT;
				if (t.buildLeft <= 0 && t.kind() == TdData.Kind.AURA)
					auraDirty = true;
				continue;
			}
			TdData.Kind kind = t.kind();
			if (kind == TdData.Kind.AURA)
				continue;
			// Speed multipliers drain the cooldown faster instead of shortening the period. With
			// speedMul 2, such as under overdrive, a 0.5 s period runs out in 0.25 s.
			t.cooldown -= DT * speedMul(t);
			if (t.cooldown > 0)
				continue;

			TdData.Level l = t.stats();
			if (kind == TdData.Kind.MULTI) {
				// multi-target volley
				int shots = fireMulti(t, l);
				if (shots > 0)
					t.cooldown = l.period;
				else
					t.cooldown = 0.1; // idle retry
				continue;
			}

			Creep target = pick(t, range(t, l));
			if (target == null) {
				t.cooldown = 0.1;
				continue;
			}
			// cooldown never goes negative, so a tower fires at most once per tick
			t.cooldown += l.period;
			// The overshoot carries into the next period, so fire rates that are not a multiple of
			// DT still average out. For example, a cooldown of -0.03 with a 0.5 s period becomes
			// 0.47 rather than 0.5.
			if (t.cooldown < 0)
				t.cooldown = 0;
			fire(t, l, target);
		}
	}

	/** picks the best target in range by the tower's targeting mode; skips creeps the tower cannot hit */
	Creep pick(Tower t, double range) {
		best = null;
		bestScore = Double.MAX_VALUE;
		double cx = t.cx(), cy = t.cy();
		// The visitor is a lambda and cannot assign locals, so the running best is kept in fields.
		// pick is therefore not reentrant.
		query(cx, cy, range, (c, d2) -> {
			if (!t.def.canHit(c.air()))
				return;
			// A lower score wins, so LAST and STRONG negate their measure.
			double score = switch (t.targeting) {
				case FIRST -> remaining(c);
				case LAST -> -remaining(c);
				case STRONG -> -c.hp;
				case WEAK -> c.hp;
				case CLOSE -> d2;
			};
			if (c.id == t.lastTarget)
				score -= 1e-6; // prefer staying focused
			if (score < bestScore) {
				bestScore = score;
				best = c;
			}
		});
		if (best != null) {
			t.lastTarget = best.id;
			t.aim = Math.atan2(best.y - cy, best.x - cx);
		}
		return best;
	}

	/** deals tower damage to one creep with all multipliers + crit + modules */
	void hit(Tower t, Creep c, double raw, boolean primary) {
		if (c == null || !c.targetable())
			return;
		Account a = owner(t);
		double f = 1.0;
		if (c.air())
			f *= t.def.airBonus * (1 + a.relic("damage_vs_air"));
		if (c.def.boss)
			f *= 1 + a.relic("damage_vs_boss");
		if (c.slowTime > 0)
			f *= 1 + a.relic("damage_vs_slowed");
		double crit = PowerUp.CRIT.perLevel * a.level(PowerUp.CRIT) + a.relic("crit");
		// A crit doubles the whole hit, after the air, boss and slowed bonuses.
		if (crit > 0 && rng.nextDouble() < crit)
			f *= 2.0;
		double dmg = raw * f;

		// shred: every hit bites (additive, capped)
		int shred = a.level(PowerUp.SHRED);
		if (shred > 0)
			c.shred = Math.min(5.0, c.shred + PowerUp.SHRED.perLevel * shred);

		// socketed module rides the carrying tower's primary hits
		if (t.module != null && primary)
			switch (t.module) {
				case MODULE_FIRE -> {
					// fire keeps the strongest stack only (no runaway DOT)
					c.burnDps = Math.max(c.burnDps, dmg * ShopItem.MODULE_FIRE.value);
					c.burnTime = 3.0;
					c.burnSource = t.id;
				}
				case MODULE_FROST -> {
					// Module frost applies only when the current slow is no stronger than the
					// module's.
					if (!c.def.immune && c.slow <= ShopItem.MODULE_FROST.value) {
						c.slow = ShopItem.MODULE_FROST.value;
						c.slowTime = Math.max(c.slowTime, 1.5);
					}
				}
				case MODULE_POISON -> {
					if (!c.def.immune && dmg * ShopItem.MODULE_POISON.value >= c.poisonDps) {
						c.poisonDps = dmg * ShopItem.MODULE_POISON.value;
						c.poisonTime = Math.max(c.poisonTime, 4.0);
						c.poisonSource = t.id;
					}
				}
				case MODULE_CHAIN -> {
					Creep other = null;
					// The nearest other creep this tower can hit, within 2.5 tiles of the struck
					// creep, takes the jump.
					double bd = 2.5 * 2.5;
					for (Creep o : creeps) {
						if (o == c || !o.targetable() || !t.def.canHit(o.air()))
							continue;
						double d2 = (o.x - c.x) * (o.x - c.x) + (o.y - c.y) * (o.y - c.y);
						if (d2 < bd) {
							bd = d2;
							other = o;
						}
					}
					if (other != null) {
						events.add(new Event(EventType.CHAIN, t.id, other.id, (float) c.x, (float) c.y,
								(float) other.x, (float) other.y, 1, "lightning",
								(c.air() ? 2 : 0) | (other.air() ? Event.AIR : 0)));
						// The jump uses raw damage, so the crit and bonus multipliers applied to
						// dmg do not carry over.
						hurt(other, raw * ShopItem.MODULE_CHAIN.value, t.def.attack, t, false);
					}
				}
				default -> {
				}
			}

		hurt(c, dmg, t.def.attack, t, false);
	}

	// ---------------------------------------------------------------------------------------- shooting

	/** chain towers arc, towers without projectile speed hit instantly,
	 * everything else launches a projectile */
	private void fire(Tower t, TdData.Level l, Creep target) {
		TdData.Kind kind = t.kind();
		if (kind == TdData.Kind.CHAIN) {
			chain(t, l, target);
			return;
		}
		if (t.def.projectileSpeed <= 0) {
			// hitscan: instant tracer
			events.add(new Event(EventType.SHOT, t.id, target.id, (float) t.cx(), (float) t.cy(), (float) target.x,
					(float) target.y, 0, t.def.fx, target.air() ? Event.AIR : 0));
			impact(t, l, target, target.x, target.y, target.air());
			return;
		}
		fireProjectile(t, l, target);
	}

	/** fires one projectile at each of up to {@code targets} creeps closest to the exit */
	private int fireMulti(Tower t, TdData.Level l) {
		double cx = t.cx(), cy = t.cy();
		List<Creep> found = new ArrayList<>();
		query(cx, cy, range(t, l), (c, d2) -> {
			if (t.def.canHit(c.air()))
				found.add(c);
		});
		if (found.isEmpty())
			return 0;
		// closest to the exit first
		found.sort((a, b) -> Double.compare(remaining(a), remaining(b)));
		// Fires at the creeps closest to the exit, up to the target count.
		int n = Math.min(targets(t, l), found.size());
		for (int i = 0; i < n; i++)
			fireProjectile(t, l, found.get(i));
		Creep f = found.get(0);
		t.aim = Math.atan2(f.y - cy, f.x - cx);
		return n;
	}

	/** spawns one projectile that resolves its damage on arrival; the SHOT event
	 * carries the travel time */
	private void fireProjectile(Tower t, TdData.Level l, Creep target) {
		Projectile p = new Projectile();
		p.tower = t;
		p.lvl = l;
		p.target = target.id;
		p.x = t.cx();
		p.y = t.cy();
		p.tx = target.x;
		p.ty = target.y;
		// fireMulti calls this whatever the def's projectile speed is; the floor of 1 keeps d /
		// speed finite.
		p.speed = Math.max(1.0, t.def.projectileSpeed);
		p.targetAir = target.air();
		projectiles.add(p);
		double d = Math.hypot(target.x - p.x, target.y - p.y);
		events.add(new Event(EventType.SHOT, t.id, target.id, (float) p.x, (float) p.y, (float) target.x,
				(float) target.y, (float) (d / p.speed), t.def.fx, target.air() ? Event.AIR : 0));
	}

	/** chain lightning path: Event.value = link index, flags = AIR | 2 (from air) */
	private void chain(Tower t, TdData.Level l, Creep first) {
		List<Creep> hit = new ArrayList<>();
		Creep cur = first;
		double dmg = baseDamage(t, l);
		float px = (float) t.cx(), py = (float) t.cy();
		int jumps = jumps(t, l);
		// jumps counts links after the first, so 2 jumps hit 3 creeps, for damage d, d*f and
		// d*f*f.
		for (int j = 0; j <= jumps && cur != null; j++) {
			hit.add(cur);
			events.add(new Event(EventType.CHAIN, t.id, cur.id, px, py, (float) cur.x, (float) cur.y, j, t.def.fx,
					(cur.air() ? Event.AIR : 0) | (j > 0 && hit.size() > 1 && hit.get(hit.size() - 2).air()
							? 2 : 0)));
			px = (float) cur.x;
			py = (float) cur.y;
			// Only the first link is primary, so a socketed module triggers once per chain.
			hit(t, cur, dmg, j == 0);
			dmg *= l.falloff;
			// next: closest untouched creep within jump range
			Creep from = cur;
			cur = null;
			double bd = Double.MAX_VALUE;
			for (Creep o : creeps) {
				if (!o.targetable() || hit.contains(o) || !t.def.canHit(o.air()))
					continue;
				double d = Math.hypot(o.x - from.x, o.y - from.y);
				if (d <= l.jumpRange && d < bd) {
					bd = d;
					cur = o;
				}
			}
		}
	}

	private void updateProjectiles() {
		java.util.Iterator<Projectile> it = projectiles.iterator();
		while (it.hasNext()) {
			Projectile p = it.next();
			Creep tgt = creepById(p.target);
			if (tgt != null && tgt.targetable()) {
				p.tx = tgt.x;
				p.ty = tgt.y;
			}
			double dx = p.tx - p.x, dy = p.ty - p.y;
			double d = Math.sqrt(dx * dx + dy * dy);
			double step = p.speed * DT;
			if (d > step) {
				p.x += dx / d * step;
				p.y += dy / d * step;
				continue;
			}
			// arrived: the shot lands — a target that is gone leaves the impact without a primary target
			it.remove();
			// A projectile whose target is gone still lands at the last known spot, so splash
			// still hits around it.
			impact(p.tower, p.lvl, tgt != null && tgt.targetable() ? tgt : null, p.tx, p.ty, p.targetAir);
		}
	}

	/** a projectile's impact at (x,y); {@code target} is the intended creep */
	private void impact(Tower t, TdData.Level l, Creep target, double x, double y, boolean air) {
		TdData.Kind kind = t.kind();
		double dmg = baseDamage(t, l);
		switch (kind) {
			case SPLASH -> {
				double r = splashRadius(t, l);
				double sd = 1.0 + owner(t).relic("splash_damage");
				events.add(new Event(EventType.SPLASH, t.id, 0, (float) x, (float) y, 0, 0, (float) r, t.def.fx));
				List<Creep> hits = new ArrayList<>();
				query(x, y, r, (c, d2) -> {
					if (t.def.canHit(c.air()))
						hits.add(c);
				});
				for (Creep c : hits) {
					double d = Math.hypot(c.x - x, c.y - y);
					// The intended target takes full damage; others take 1 - 0.5 * d / r, floored
					// at 0.5 and scaled by the splash relic. With r = 2 and d = 1, that is 0.75.
					double f = c == target ? 1.0 : Math.max(0.5, 1.0 - 0.5 * d / Math.max(0.01, r)) * sd;
					hit(t, c, dmg * f, c == target);
				}
			}
			case SLOW -> {
				double r = splashRadius(t, l);
				double slow = slowOf(t, l);
				List<Creep> hits = new ArrayList<>();
				if (r > 0)
					query(x, y, r, (c, d2) -> {
						if (t.def.canHit(c.air()))
							hits.add(c);
					});
				if (target != null && !hits.contains(target))
					hits.add(target);
				for (Creep c : hits) {
					// A slow only replaces an equal or weaker one; a stronger slow already in
					// place is left as it is.
					if (!c.def.immune && slow >= c.slow - 1e-9) {
						c.slow = slow;
						c.slowTime = Math.max(c.slowTime, l.slowTime * special(t));
					}
					hit(t, c, c == target ? dmg : dmg * 0.5, c == target);
				}
				if (r > 0)
					events.add(new Event(EventType.SPLASH, t.id, 0, (float) x, (float) y, 0, 0, (float) r, t.def.fx));
			}
			case POISON -> {
				if (target == null)
					return;
				double pd = poisonDps(t, l);
				// Stronger or equal poison takes over with a fresh duration and source; weaker
				// poison only stretches the time of the current one.
				if (!target.def.immune && pd >= target.poisonDps - 1e-9) {
					target.poisonDps = pd;
					target.poisonTime = l.poisonTime;
					target.poisonSource = t.id;
				} else if (!target.def.immune) {
					target.poisonTime = Math.max(target.poisonTime, l.poisonTime);
				}
				hit(t, target, dmg, true);
			}
			default -> {
				if (target != null)
					hit(t, target, dmg, true);
			}
		}
	}

	public Creep creepById(int id) {
		// linear scan over the live creeps
		int n = creeps.size();
		for (int i = 0; i < n; i++) {
			Creep c = creeps.get(i);
			if (c.id == id)
				return c;
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------- economy

	/** cost of a level for a specific player — builder power-up discount */
	public int costOf(TdData.TowerDef def, int level, int slot) {
		return costOf(def, level, 0, slot);
	}

	/** cost of a level along a specific branch */
	public int costOf(TdData.TowerDef def, int level, int branch, int slot) {
		Account a = account(slot);
		double f = 1.0 - PowerUp.BUILDER.perLevel * a.level(PowerUp.BUILDER);
		// upgrades are discountable (relics, perks); placement is not
		if (level > 1)
			f -= a.relic("upgrade_discount") + rules.perkUpgradeDiscount;
		// Discounts bottom out at 30% of list price, and no level costs less than 1. For example,
		// 100 with f = 0.6 costs 60, and with f = 0.1 it costs 30.
		return (int) Math.max(1,
				Math.round(def.level(level, Math.max(0, branch)).cost * Math.max(0.3, f)));
	}

	/** interest rate for an account: base + compound power-up */
	public double interestRate(Account a) {
		return rules.interest + PowerUp.COMPOUND.perLevel * a.level(PowerUp.COMPOUND);
	}

	public int interestCap(Account a, int w) {
		return rules.interestCap(w) + 10 * a.level(PowerUp.COMPOUND) + (int) a.relic("interest_cap")
				+ rules.perkInterestCap;
	}

	// ---------------------------------------------------------------------------------------- building

	/**
	 * Walkable cells under living ground creeps, written into {@code out} (or a new
	 * buffer if it is too small); the count goes to {@link #lastCreepCellCount}.
	 */
	public int[] creepCells(int[] out) {
		int n = 0;
		// Four cells are reserved per creep. A caller's buffer is reused only when it is at least
		// that large.
		int[] buf = out != null && out.length >= creeps.size() * 4 + 1 ? out
				: new int[creeps.size() * 4 + 4];
		for (Creep c : creeps) {
			if (c.dead || c.air())
				continue;
			double r = c.def.radius;
			int x0 = (int) Math.floor(c.x - r), x1 = (int) Math.floor(c.x + r);
			int y0 = (int) Math.floor(c.y - r), y1 = (int) Math.floor(c.y + r);
			for (int y = y0; y <= y1; y++)
				for (int x = x0; x <= x1; x++)
					if (grid.in(x, y) && grid.walkable(y * grid.w + x))
						buf[n++] = y * grid.w + x;
		}
		lastCreepCellCount = n;
		return buf;
	}

	public int lastCreepCellCount;

	/** would the placement be valid? */
	public Result check(String towerId, int x, int y) {
		TdData.TowerDef def = data.tower(towerId);
		if (def == null)
			return Result.UNKNOWN;
		int[] cells = creepCells(null);
		return map(grid.check(x, y, def.size, cells, lastCreepCellCount));
	}

	private static Result map(TdGrid.Check c) {
		return switch (c) {
			case OK -> Result.OK;
			case OUTSIDE -> Result.OUTSIDE;
			case NOT_BUILDABLE -> Result.NOT_BUILDABLE;
			case OCCUPIED -> Result.OCCUPIED;
			case CREEP_IN_WAY -> Result.CREEP_IN_WAY;
			case BLOCKS_PATH -> Result.BLOCKS_PATH;
		};
	}

	public Result place(int slot, String towerId, int x, int y) {
		if (over())
			return Result.OVER;
		TdData.TowerDef def = data.tower(towerId);
		if (def == null)
			return Result.UNKNOWN;
		// only towers of this game's set
		if (!towerIds.contains(def.id))
			return Result.NOT_IN_SET;
		int cost = costOf(def, 1, slot);
		Account a = account(slot);
		if (a.gold < cost)
			return Result.NO_GOLD;
		int[] cells = creepCells(null);
		Result r = map(grid.check(x, y, def.size, cells, lastCreepCellCount));
		if (r != Result.OK)
			return r;

		Tower t = new Tower();
		t.id = nextTowerId++;
		t.def = def;
		t.x = x;
		t.y = y;
		t.size = def.size;
		t.owner = accountOf(slot);
		t.builder = slot;
		t.buildLeft = rules.buildTime;
		t.placedAt = time;
		t.invested = cost;
		t.cooldown = 0;
		a.gold -= cost;
		a.spent += cost;
		towers.put(t.id, t);
		grid.occupy(x, y, def.size, t.id);
		flow.compute(grid);
		auraDirty = true;
		stats(slot).built++;
		lastTower = t;
		events.add(new Event(EventType.TOWER_BUILT, t.id, slot, x, y, 0, 0, cost, def.id));
		return Result.OK;
	}

	/** upgrades to the next level; a branch level needs a branch */
	public Result upgrade(int slot, int towerId) {
		return upgrade(slot, towerId, -1);
	}

	public Result upgrade(int slot, int towerId, int branch) {
		if (over())
			return Result.OVER;
		Tower t = towers.get(towerId);
		if (t == null)
			return Result.UNKNOWN;
		// The cap is the lower of the def's last level and the rules' limit.
		if (t.level >= Math.min(t.def.maxLevel(), rules.maxTowerLevel))
			return Result.MAX_LEVEL;
		// the choice level needs a branch
		boolean branchLevel = t.def.branchLevel(t.level + 1);
		if (branchLevel && (branch < 0 || branch >= t.def.branches.length))
			return Result.CHOOSE_BRANCH;
		// Off a branch level, a negative branch prices along branch 0.
		int cost = costOf(t.def, t.level + 1, Math.max(0, branch), slot);
		Account a = account(slot);
		if (a.gold < cost)
			return Result.NO_GOLD;
		a.gold -= cost;
		a.spent += cost;
		t.invested += cost;
		t.level++;
		if (branchLevel)
			t.branch = branch;
		auraDirty = true;
		stats(slot).upgrades++;
		events.add(new Event(EventType.TOWER_UPGRADED, t.id, slot, t.x, t.y, 0, 0, t.level, t.def.id));
		return Result.OK;
	}

	/** fresh build: fully refunded for a grace period, then the normal rate */
	public int refund(Tower t) {
		// Inside the grace period the refund is invested * 1.0, afterwards invested * sellRefund,
		// rounded down.
		boolean full = time - t.placedAt <= rules.fullRefundTime;
		return (int) Math.floor(t.invested * (full ? 1.0 : rules.sellRefund));
	}

	public Result sell(int slot, int towerId) {
		if (over())
			return Result.OVER;
		Tower t = towers.get(towerId);
		if (t == null)
			return Result.UNKNOWN;
		if (rules.goldMode == TdRules.GoldMode.PLAYER && t.owner != accountOf(slot))
			return Result.NOT_YOURS;
		int back = refund(t);
		// the refund goes to the owning account
		Account a = accounts[t.owner];
		a.gold += back;
		// spent tracks net outlay, so refunds subtract from it.
		a.spent -= back;
		towers.remove(t.id);
		grid.free(t.x, t.y, t.size);
		flow.compute(grid);
		auraDirty = true;
		stats(slot).sold++;
		events.add(new Event(EventType.TOWER_SOLD, t.id, slot, t.x, t.y, 0, 0, back, t.def.id));
		return Result.OK;
	}

	/** any player may switch any tower's targeting */
	public Result setTargeting(int slot, int towerId, Targeting mode) {
		Tower t = towers.get(towerId);
		if (t == null)
			return Result.UNKNOWN;
		t.targeting = mode;
		return Result.OK;
	}

	// ---------------------------------------------------------------------------------------- power-ups

	public Result buyPowerUp(int slot, PowerUp p) {
		if (over())
			return Result.OVER;
		Account a = account(slot);
		int lvl = a.level(p);
		if (lvl >= p.max)
			return Result.MAX_LEVEL;
		// A powerupCap of 0 or less means no cap; the cap counts levels across all power-ups.
		if (rules.powerupCap > 0 && a.total() >= rules.powerupCap)
			return Result.CAP;
		int price = p.price(lvl + 1);
		if (a.gold < price)
			return Result.NO_GOLD;
		a.gold -= price;
		a.spent += price;
		a.powerups[p.ordinal()]++;
		auraDirty = true;
		events.add(new Event(EventType.POWERUP, accountOf(slot), slot, 0, 0, 0, 0, lvl + 1, p.id()));
		return Result.OK;
	}

	public Result sellPowerUp(int slot, PowerUp p) {
		if (over())
			return Result.OVER;
		Account a = account(slot);
		int lvl = a.level(p);
		if (lvl <= 0)
			return Result.UNKNOWN;
		// Half the price of the level being removed comes back.
		int back = p.price(lvl) / 2;
		a.powerups[p.ordinal()]--;
		auraDirty = true;
		a.gold += back;
		a.spent -= back;
		return Result.OK;
	}

	// ---------------------------------------------------------------------------------------- abilities

	public Result useAbility(int slot, Ability ab, double x, double y) {
		if (over())
			return Result.OVER;
		PlayerStats ps = stats(slot);
		if (ps.cooldown[ab.ordinal()] > 0)
			return Result.COOLDOWN;
		// Abilities need a started wave or a creep on the board.
		if (wave == 0 && creeps.isEmpty())
			return Result.NOT_NOW;
		// ability_cooldown relics shorten every ability's cooldown, down to 30%
		ps.cooldown[ab.ordinal()] = ab.cooldown
				* Math.max(0.3, 1.0 - account(slot).relic("ability_cooldown"));
		castAbility(slot, ab, x, y);
		return Result.OK;
	}

	/** the spell effect itself, shared with the scroll items */
	void castAbility(int slot, Ability ab, double x, double y) {
		// Ability damage grows with the same wave hp scale as creeps, using at least wave 1.
		double dmg = ab.damage * rules.waveHpScale(Math.max(1, wave)) * rules.playerFactor();
		// Abilities can be cast between ticks, after creeps have moved or spawned, so the bucket
		// index is rebuilt before query reads it.
		rebuildBuckets();
		// A throwaway tower stands in as the damage source, so kills credit the caster's stats
		// through builder and the bounty goes to the account through owner. The id -100 - slot
		// cannot match a real tower, since those ids start at 1.
		Tower src = new Tower();
		src.id = -100 - slot;
		src.builder = slot;
		src.owner = accountOf(slot);
		src.def = new TdData.TowerDef();
		switch (ab) {
			case METEOR -> {
				events.add(new Event(EventType.METEOR, slot, 0, (float) x, (float) y, 0, 0, (float) ab.radius, null));
				List<Creep> hit = new ArrayList<>();
				query(x, y, ab.radius, (c, d2) -> hit.add(c));
				for (Creep c : hit)
					hurt(c, dmg, Damage.Attack.CHAOS, src, false);
			}
			case FROST_WAVE -> {
				events.add(new Event(EventType.FROST_WAVE, slot, 0, 0, 0, 0, 0, 0, null));
				// The list is copied because a kill here can add split children to creeps while it
				// is being iterated.
				for (Creep c : new ArrayList<>(creeps)) {
					if (!c.targetable())
						continue;
					if (!c.def.immune) {
						c.slow = Math.max(c.slow, 0.7);
						c.slowTime = Math.max(c.slowTime, 4.0);
					}
					hurt(c, dmg, Damage.Attack.MAGIC, src, false);
				}
			}
		}
		// The cast can happen outside tick(), so creeps killed here are dropped now rather than
		// waiting for the next tick.
		removeDead();
	}

	// ---------------------------------------------------------------------------------------- relics

	/** rolls a relic offer for an account (called when a boss wave is cleared) */
	public void offerRelics(int acc) {
		Account a = accounts[acc];
		List<String> pool = new ArrayList<>();
		java.util.Set<String> pools = new java.util.HashSet<>(java.util.Arrays.asList(rules.relicPools.split(",")));
		for (TdData.RelicDef r : data.relics.values())
			if (pools.contains(r.pool) && !a.relics.contains(r.id))
				pool.add(r.id);
		a.offer.clear();
		// The offer shrinks when the pool holds fewer relics than the number of choices.
		int n = Math.min(pool.size(), 3 + Math.max(0, rules.perkRelicChoices));
		for (int i = 0; i < n; i++)
			a.offer.add(pool.remove(rng.nextInt(pool.size())));
		if (!a.offer.isEmpty())
			events.add(new Event(EventType.RELIC_OFFER, acc, 0, 0, 0, 0, 0, a.offer.size(), null));
	}

	public Result pickRelic(int slot, int index) {
		Account a = account(slot);
		if (index < 0 || index >= a.offer.size())
			return Result.UNKNOWN;
		TdData.RelicDef r = data.relics.get(a.offer.get(index));
		a.offer.clear();
		a.addRelic(r);
		// A lives relic pays out once, at pick time.
		if (r.effect.equals("lives"))
			lives += (int) r.value;
		auraDirty = true; // relics move ranges/speed for everyone
		events.add(new Event(EventType.RELIC_PICKED, accountOf(slot), slot, 0, 0, 0, 0, 0, r.id));
		return Result.OK;
	}

	public int rerollPrice(Account a) {
		// Price grows by 1.5x per paid reroll, rounded to 5: 50, 75, 115 for 0, 1 and 2 rerolls.
		// Free rerolls cost 0 and do not raise the count.
		return a.freeRerolls > 0 ? 0 : (int) (Math.round(50.0 * Math.pow(1.5, a.rerolls) / 5) * 5);
	}

	public Result rerollRelics(int slot) {
		Account a = account(slot);
		if (a.offer.isEmpty())
			return Result.NOT_NOW;
		int price = rerollPrice(a);
		if (a.gold < price)
			return Result.NO_GOLD;
		a.gold -= price;
		if (a.freeRerolls > 0)
			a.freeRerolls--;
		else
			a.rerolls++;
		offerRelics(accountOf(slot));
		return Result.OK;
	}

	// ---------------------------------------------------------------------------------------- shop

	public Result buyItem(int slot, ShopItem item) {
		if (over())
			return Result.OVER;
		Account a = account(slot);
		int price = item.price(wave);
		if (a.gold < price)
			return Result.NO_GOLD;
		a.gold -= price;
		a.spent += price;
		stats(slot).bag.merge(item, 1, Integer::sum);
		return Result.OK;
	}

	public Result sellItem(int slot, ShopItem item) {
		if (over())
			return Result.OVER;
		PlayerStats ps = stats(slot);
		if (ps.bag.getOrDefault(item, 0) <= 0)
			return Result.NO_ITEM;
		ps.bag.merge(item, -1, Integer::sum);
		int back = item.price(wave) / 2;
		Account a = account(slot);
		a.gold += back;
		a.spent -= back;
		return Result.OK;
	}

	/** applies an item from the bag (socketables need a target tower) */
	public Result useItem(int slot, ShopItem item, int towerId) {
		if (over())
			return Result.OVER;
		PlayerStats ps = stats(slot);
		if (ps.bag.getOrDefault(item, 0) <= 0)
			return Result.NO_ITEM;
		Tower t = towers.get(towerId);
		switch (item.type) {
			case CRYSTAL -> {
				if (t == null)
					return Result.UNKNOWN;
				if (t.socketed() >= t.sockets())
					return Result.NO_SOCKET;
				// This index relies on the crystal constants being declared consecutively as
				// damage, range, speed, matching crystals[].
				t.crystals[item.ordinal() - ShopItem.CRYSTAL_DAMAGE.ordinal()]++;
				auraDirty = true;
			}
			case MODULE -> {
				if (t == null)
					return Result.UNKNOWN;
				// The old module is not returned to the bag.
				t.module = item; // a new module replaces the old one
			}
			case CONSUMABLE -> {
				switch (item) {
					case SCROLL_METEOR -> {
						Creep front = null;
						for (Creep c : creeps)
							if (c.targetable() && (front == null || remaining(c) < remaining(front)))
								front = c;
						if (front == null)
							return Result.NOT_NOW;
						castAbility(slot, Ability.METEOR, front.x, front.y);
					}
					case SCROLL_FROST -> {
						if (creeps.isEmpty())
							return Result.NOT_NOW;
						castAbility(slot, Ability.FROST_WAVE, 0, 0);
					}
					case EXTRA_LIFE -> lives += (int) item.value;
					case GOLD_BOOST -> account(slot).goldBoostLeft = 60.0;
					case OVERDRIVE -> overdriveLeft = 15.0;
					default -> {
					}
				}
			}
			default -> {
			}
		}
		// Every failing path has already returned, so the item is used up only on success.
		ps.bag.merge(item, -1, Integer::sum);
		events.add(new Event(EventType.ITEM_USED, slot, towerId, t == null ? 0 : (float) t.cx(),
				t == null ? 0 : (float) t.cy(), 0, 0, 0, item.id()));
		return Result.OK;
	}

	// ---------------------------------------------------------------------------------------- research

	public int researchPrice(TdData.TowerDef def, int level) {
		int total = 0;
		for (int l = 1; l <= def.maxLevel(); l++)
			total += def.level(l).cost;
		// Base is 60 plus 15% of all level costs, times 1.8 per level already owned. A total of
		// 400 gives 120, 216, then 390.
		double p = (60 + total * 0.15) * Math.pow(1.8, level);
		return (int) (Math.round(p / 5) * 5);
	}

	public Result buyResearch(int slot, String towerId, int track) {
		if (over())
			return Result.OVER;
		TdData.TowerDef def = data.tower(towerId);
		if (def == null || !towerIds.contains(towerId) || track < 0 || track > 2)
			return Result.UNKNOWN;
		Account a = account(slot);
		// The first purchase for a tower creates its three tracks at 0.
		int[] r = a.research.computeIfAbsent(towerId, k -> new int[3]);
		if (r[track] >= RESEARCH_MAX)
			return Result.MAX_LEVEL;
		int price = researchPrice(def, r[track]);
		if (a.gold < price)
			return Result.NO_GOLD;
		a.gold -= price;
		a.spent += price;
		r[track]++;
		auraDirty = true;
		events.add(new Event(EventType.RESEARCH, accountOf(slot), slot, track, r[track], 0, 0, price, towerId));
		return Result.OK;
	}

	public Result sellResearch(int slot, String towerId, int track) {
		if (over())
			return Result.OVER;
		TdData.TowerDef def = data.tower(towerId);
		Account a = account(slot);
		// no unknown tower, no bad track, no decrement below zero
		int[] r = def == null ? null : a.research.get(towerId);
		if (r == null || track < 0 || track > 2 || r[track] <= 0)
			return Result.UNKNOWN;
		r[track]--;
		// The level is lowered first, so the refund is half the price paid for the level just
		// removed. Selling from 2 refunds researchPrice(def, 1) / 2.
		int back = researchPrice(def, r[track]) / 2;
		a.gold += back;
		a.spent -= back;
		auraDirty = true;
		return Result.OK;
	}

	// ---------------------------------------------------------------------------------------- queries

	/** a ground lane's current path as cell indices */
	public int[] currentPath(int lane) {
		return flow.path(flow.bestCell(field.spawns[lane % field.spawns.length]));
	}

	/** the tower with the most damage dealt */
	public Tower mvp() {
		Tower b = null;
		for (Tower t : towers.values())
			if (b == null || t.damageDone > b.damageDone)
				b = t;
		return b;
	}

	public int towerAtCell(int x, int y) {
		return grid.towerAt(x, y);
	}
}
