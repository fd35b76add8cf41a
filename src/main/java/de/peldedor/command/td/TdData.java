/*
 * Loads every game definition from JSON resources with Gson into id-keyed, insertion-ordered maps.
 * builtin() builds one shared instance lazily. loadBuiltin reads creeps, each tower set, the
 * classic wave set, maps, relics and fx, then runs validate, which needs all of them in place to
 * check cross-references. The read methods are public and add to the existing maps, so a later
 * entry with the same id replaces the earlier value. Tower tiers are built by inheriting from the
 * previous tier, and the lookups fall back to the first loaded entry for an unknown set or map id.
 */
package de.peldedor.command.td;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * All game definitions — creeps, towers, waves, layouts, relics, FX styles —
 * loaded from the td/ data files (creeps.json, sets/, waves/, maps.json,
 * relics.json, fx.json).
 */
public final class TdData {

    /**
     * Field defaults stand when creeps.json omits a key, except where readCreeps passes its own
     * literal default, such as for armor, hp and bounty.
     */
    public static final class CreepDef {
        public String id;
        public String visual = "minecraft:zombie";
        public double scale = 1.0;
        public String[] equipment = new String[0];
        public String icon = "minecraft:zombie_spawn_egg";
        public Damage.Armor armorType = Damage.Armor.MEDIUM;
        public double armor, hp = 1, speed = 1.6, bounty = 1;
        public int lives = 1;
        public boolean air, immune, boss;
        public double healAura, healOnDeath;
        /**
         * validate requires splitInto to name a loaded creep; splitCount is read as a double and
         * truncated to int.
         */
        public String splitInto; public int splitCount;
        public double revive, reviveDelay = 3;
        public double radius = 0.3; // hitbox
    }

    /**
     * Parsed from data by upper-casing with Locale.ROOT, so "splash" becomes SPLASH; an unknown
     * name makes Enum.valueOf throw IllegalArgumentException.
     */
    public enum Kind { PROJECTILE, SPLASH, SLOW, POISON, CHAIN, MULTI, AURA }

    /**
     * One upgrade tier, filled by readLevels. Every stat is copied from the tier it inherits from,
     * but cost, name and kind are not: they default to 0, null and null, and a null kind falls
     * back to the tower's kind in kindAt.
     */
    public static final class Level {
        public int cost;
        public double damage, range, period = 1, splash, slow, slowTime, poisonDps, poisonTime;
        public double falloff = 0.75, jumpRange = 2.5;
        public int jumps, targets = 1;
        public double auraDamage, auraSpeed;
        /**
         * 3 holds only for a first tier; each inheriting tier starts at its parent's height plus
         * one unless the data sets height.
         */
        public int height = 3;
        public String name;
        public Kind kind;
    }

    public static final class TowerDef {
        public String id, icon = "minecraft:bow";
        public Kind kind = Kind.PROJECTILE;
        public Damage.Attack attack = Damage.Attack.NORMAL;
        public boolean ground = true, air = true;
        public double airBonus = 1;
        public int size = 2; // core footprint side, in blocks
        public double projectileSpeed = 12;
        public String fx = "arrow";
        public String base = "minecraft:stone_bricks",
                body = "minecraft:oak_planks",
                top = "minecraft:oak_slab",
                accent = "minecraft:lantern";
        public Level[] levels = {};   // main tiers
        public Level[] branches = {}; // alternative final tiers at level levels.length + 1,
                                      //  each inheriting the last main tier's stats
        public String set = "classic"; // the tower set owning this card
        public String role = "maze";

        /** Highest level; all branches together count as one level. */
        public int maxLevel() { return branches.length > 0 ? levels.length + 1 : levels.length; }

        /**
         * Branch 0 is used whenever l lands on the branch level.
         */
        public Level level(int l) { return level(l, 0); }

        /** Tier of level {@code l} (1-based, clamped); above the main tiers the
         *  branch index picks the branch tier. */
        public Level level(int l, int branch) {
            // Any l above the main tiers picks a branch, with the branch index clamped: with 3
            // levels and 2 branches, level(4, 5) gives branches[1] and level(7, -1) gives
            // branches[0].
            if (branches.length > 0 && l > levels.length)
                return branches[Math.max(0, Math.min(branches.length - 1, branch))];
            // Clamps l into 1..levels.length: with 3 levels, l = 0 gives levels[0] and l = 9 gives
            // levels[2]. Needs at least one level, which validate enforces.
            return levels[Math.max(0, Math.min(levels.length, l) - 1)];
        }

        /**
         * True only for the single level just above the main tiers, and never when the tower has
         * no branches.
         */
        public boolean branchLevel(int l) { return branches.length > 0 && l == levels.length + 1; }

        /** The tier's own kind if it sets one, otherwise the tower's kind. */
        public Kind kindAt(int l, int branch) {
            Level x = level(l, branch);
            return x.kind != null ? x.kind : kind;
        }
        /**
         * Picks the air or ground flag matching the creep; both default to true in readTowers.
         */
        public boolean canHit(boolean airCreep) { return airCreep ? air : ground; }
    }

    /**
     * n is the wave's 1-based position in its file; boss is set by validate when any group's creep
     * is a boss.
     */
    public static final class WaveDef {
        public int n;
        public final List<Group> groups = new ArrayList<>();
        public boolean boss;

        /**
         * Total creeps over all groups.
         */
        public int count() { int c = 0; for (Group g : groups) c += g.count; return c; }
        /**
         * Latest spawn time among the groups, each group spawning count creeps interval apart
         * after its delay: delay 2, count 5, interval 1.5 gives 2 + 4 × 1.5 = 8. Starting at 0
         * keeps the result non-negative.
         */
        public double spawnDuration() {
            double d = 0;
            for (Group g : groups) d = Math.max(d, g.delay + (g.count - 1) * g.interval);
            return d;
        }
    }

    /** waves/<set>.json — a list of waves, each a set of creep groups;
     *  {@code finale} is the 1-based wave kept for the last wave (0 = none). */
    public static final class WaveSet {
        public String id;
        public final List<WaveDef> waves = new ArrayList<>();
        public int finale;
        /** Template for wave {@code w} of {@code total}: the last wave uses the
         *  finale; other waves cycle through the list, skipping the finale
         *  once the list repeats. */
        public WaveDef template(int w, int total) {
            // The last wave always uses the finale, even when total is below the list length.
            if (finale > 0 && total > 0 && w == total) return waves.get(finale - 1);
            int n = waves.size();
            // w is 1-based; with 10 waves, w = 13 gives index 2.
            int k = (w - 1) % n;
            // On repeats the finale slot is replaced by the entry before it: 10 waves, finale 10,
            // w = 20 gives k = 9, which becomes 8. On the first pass (w = 10) the finale still
            // plays, and with finale 1 the substitute wraps to the last entry.
            if (finale > 0 && w > n && k == finale - 1) k = (k + n - 1) % n;
            return waves.get(k);
        }
    }

    public static final class Group {
        public String creep;
        public int count = 10;
        public double interval = 1, delay = 0, hp = 1, bounty = 1;
    }

    /** A tower SET: a named group of towers, read from one sets/<id>.json file. */
    public static final class TowerSet {
        public String id, icon;
        public final List<String> towers = new ArrayList<>();
    }

    /**
     * width, length and airEvery are 0 when absent; the layout string is checked in validate.
     */
    public static final class MapDef {
        public String id, layout = "coop_field", theme = "temperate", icon = "minecraft:grass_block";
        public int airEvery, width, length;
        public double hp = 1;
    }

    public static final class RelicDef {
        public String id, rarity = "common", effect;
        public double value;
        public String icon = "minecraft:nether_star", pool = "base";
    }

    /**
     * volume and pitch are read as doubles and narrowed to float.
     */
    public static final class FxStyle {
        public String id, trail = "straight", particle = "minecraft:crit", impact = "minecraft:crit", sound = "";
        /** Splash particle — "" = none. */
        public String splash = "";
        public float volume = 0.3f, pitch = 1f;
    }

    /**
     * LinkedHashMap keeps load order, which towerList and the first-entry fallbacks in
     * towers(String) and map rely on; re-putting an existing id replaces the value but keeps its
     * original position.
     */
    public final Map<String, CreepDef> creeps = new LinkedHashMap<>();
    public final Map<String, TowerSet> sets = new LinkedHashMap<>();
    public final Map<String, MapDef> maps = new LinkedHashMap<>();
    public final Map<String, RelicDef> relics = new LinkedHashMap<>();
    public final Map<String, FxStyle> fx = new LinkedHashMap<>();
    /**
     * fx ids sorted alphabetically, so fxIndex and fxStyle address styles by sorted position, not
     * by file order.
     */
    public final List<String> fxIds = new ArrayList<>();
    public final Map<String, TowerDef> towers = new LinkedHashMap<>();
    public final Map<String, WaveSet> waveSets = new LinkedHashMap<>();

    /**
     * Volatile is what makes the double-checked locking in builtin() publish a fully loaded
     * instance to other threads.
     */
    private static volatile TdData builtin;

    public static TdData builtin() {
        // One volatile read serves the fast path once the data is loaded.
        TdData d = builtin;
        if (d == null) {
            synchronized (TdData.class) {
                // Re-checked under the lock so only the first caller loads; if loadBuiltin throws,
                // builtin stays null and the next call tries again.
                if (builtin == null) builtin = loadBuiltin();
                d = builtin;
            }
        }
        return d;
    }

    static TdData loadBuiltin() {
        TdData d = new TdData();
        // Every reader runs before validate, because validation cross-references creeps, waves,
        // towers, fx and maps.
        d.readCreeps(open("creeps.json"));
        // Each set file registers its own TowerSet and adds its towers to the shared towers map.
        for (String set : SET_FILES) d.readTowers(open("sets/" + set + ".json"));
        // Only the classic wave file is loaded here.
        d.readWaves(open("waves/classic.json"));
        d.readMaps(open("maps.json"));
        d.readRelics(open("relics.json"));
        d.readFx(open("fx.json"));
        d.validate();
        return d;
    }

    /**
     * Array order is load order, so "classic" is the set that towers(String) falls back to.
     */
    public static final String[] SET_FILES = { "classic", "elements", "mechanik", "natur" };

    /**
     * Lookup order is the optional resources function, then the class loader, then the class with
     * a leading slash; the returned reader is closed by parse.
     */
    private static Reader open(String name) {
        String path = "data/rkdcommand/td/" + name;
        // A resolver returning null lets the classpath lookups run.
        InputStream in = resources != null ? resources.apply(path) : null;
        if (in == null) in = TdData.class.getClassLoader().getResourceAsStream(path);
        if (in == null) in = TdData.class.getResourceAsStream("/" + path);
        if (in == null) throw new IllegalStateException("missing " + path);
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /** Optional resolver tried before the classpath; null = classpath only. */
    public static volatile Function<String, InputStream> resources;

    // --- access ---------------------------------------------------------

    public CreepDef creep(String id) {
        // Throws on an unknown id, unlike tower(), which returns null; validate uses this so a
        // wave naming a missing creep fails the load.
        CreepDef c = creeps.get(id);
        if (c == null) throw new IllegalArgumentException("unknown creep " + id);
        return c;
    }

    public TowerDef tower(String id) { return towers.get(id); }

    /** All towers in load order. */
    public List<TowerDef> towerList() { return Collections.unmodifiableList(new ArrayList<>(towers.values())); }

    /** The towers of one set, in data order; an unknown set falls back to the first. */
    public List<TowerDef> towers(String set) {
        // getOrDefault evaluates the fallback eagerly, so at least one set must be loaded even
        // when the id is known, or iterator().next() throws NoSuchElementException.
        TowerSet ts = sets.getOrDefault(set, sets.values().iterator().next());
        List<TowerDef> l = new ArrayList<>();
        for (String id : ts.towers) l.add(towers.get(id));
        return l;
    }

    /**
     * Same eager first-map fallback as towers(String): an unknown id gives the first loaded map.
     */
    public MapDef map(String id) { return maps.getOrDefault(id, maps.values().iterator().next()); }

    /** Index into the sorted fx ids; unknown ids give 0. */
    public int fxIndex(String id) { int i = fxIds.indexOf(id); return Math.max(0, i); }

    /**
     * Clamps the index into the sorted list: with 5 styles, 7 gives the last one and -2 gives the
     * first.
     */
    public FxStyle fxStyle(int index) { return fx.get(fxIds.get(Math.max(0, Math.min(fxIds.size() - 1, index)))); }

    // --- readers --------------------------------------------------------

    public void readCreeps(Reader r) {
        // Each entry needs an id; the other keys keep the defaults shown, and a repeated id
        // replaces the earlier creep.
        JsonObject root = parse(r);
        for (JsonElement e : root.getAsJsonArray("creeps")) {
            JsonObject o = e.getAsJsonObject();
            CreepDef c = new CreepDef();
            c.id = o.get("id").getAsString();
            c.visual = str(o, "visual", c.visual); c.scale = num(o, "scale", c.scale);
            c.icon = str(o, "icon", c.icon);
            if (o.has("equipment")) {
                JsonArray a = o.getAsJsonArray("equipment");
                c.equipment = new String[a.size()];
                for (int i = 0; i < a.size(); i++) c.equipment[i] = a.get(i).getAsString();
            }
            // The string goes through Damage.armor, with "medium" when the key is absent.
            c.armorType = Damage.armor(str(o, "armorType", "medium"));
            c.armor = num(o, "armor", 0); c.hp = num(o, "hp", 1); c.speed = num(o, "speed", c.speed); c.bounty = num(o, "bounty", 1);
            // Fractional counts truncate: 2.9 lives becomes 2.
            c.lives = (int) num(o, "lives", 1);
            c.air = bool(o, "air"); c.immune = bool(o, "immune"); c.boss = bool(o, "boss");
            c.healAura = num(o, "healAura", 0); c.healOnDeath = num(o, "healOnDeath", 0);
            c.splitInto = str(o, "splitInto", null); c.splitCount = (int) num(o, "splitCount", 0);
            c.revive = num(o, "revive", 0); c.reviveDelay = num(o, "reviveDelay", c.reviveDelay);
            c.radius = num(o, "radius", c.radius);
            creeps.put(c.id, c);
        }
    }

    /**
     * The set is registered before its towers are read; a file without "id" registers as
     * "classic".
     */
    public void readTowers(Reader r) {
        JsonObject root = parse(r);
        TowerSet ts = new TowerSet();
        ts.id = str(root, "id", "classic"); ts.icon = str(root, "icon", "minecraft:bow");
        sets.put(ts.id, ts);
        for (JsonElement e : root.getAsJsonArray("towers")) {
            JsonObject o = e.getAsJsonObject();
            TowerDef t = new TowerDef();
            t.id = o.get("id").getAsString();
            // A tower's set always comes from the file it was read from, never from the tower
            // entry itself.
            t.set = ts.id; t.role = str(o, "role", t.role);
            ts.towers.add(t.id);
            t.icon = str(o, "icon", t.icon);
            // Default kind is PROJECTILE; a tier may override it through its own kind.
            t.kind = Kind.valueOf(str(o, "kind", "projectile").toUpperCase(Locale.ROOT));
            t.attack = Damage.attack(str(o, "attack", "normal"));
            // Absent ground or air means true, unlike bool(), which treats an absent key as false.
            t.ground = !o.has("ground") || o.get("ground").getAsBoolean();
            t.air = !o.has("air") || o.get("air").getAsBoolean();
            t.airBonus = num(o, "airBonus", 1);
            t.size = (int) num(o, "size", 2);
            t.projectileSpeed = num(o, "projectileSpeed", t.projectileSpeed);
            t.fx = str(o, "fx", t.fx);
            t.base = str(o, "base", t.base);
            t.body = str(o, "body", t.body);
            t.top = str(o, "top", t.top);
            t.accent = str(o, "accent", t.accent);
            // "levels" is required; readLevels calls size() on the array straight away.
            JsonArray lv = o.getAsJsonArray("levels");
            t.levels = readLevels(lv, null);
            if (o.has("branches"))
                t.branches = readLevels(o.getAsJsonArray("branches"), t.levels[t.levels.length - 1]);
            towers.put(t.id, t);
        }
    }

    /** Each level inherits every stat of the previous one (branches all inherit
     *  from {@code base}) and overrides only the keys it sets; inherited height
     *  grows by one. */
    private Level[] readLevels(JsonArray lv, Level base) {
        // Tiers are read in array order, each from the previous tier's values.
        Level[] out = new Level[lv.size()];
        Level prev = base;
        for (int i = 0; i < lv.size(); i++) {
            JsonObject l = lv.get(i).getAsJsonObject();
            Level x = new Level();
            // Only the first main tier (prev null) starts from the Level field defaults.
            if (prev != null) {
                x.damage = prev.damage; x.range = prev.range; x.period = prev.period;
                x.splash = prev.splash; x.slow = prev.slow; x.slowTime = prev.slowTime;
                x.poisonDps = prev.poisonDps; x.poisonTime = prev.poisonTime;
                x.falloff = prev.falloff; x.jumpRange = prev.jumpRange; x.jumps = prev.jumps;
                x.targets = prev.targets; x.auraDamage = prev.auraDamage;
                // Height climbs by one per inherited tier: 3, 4, 5 for three main tiers, and every
                // branch off that third tier gets 6.
                x.auraSpeed = prev.auraSpeed; x.height = prev.height + 1;
            }
            // Cost is never inherited; a tier without it costs 0.
            x.cost = (int) num(l, "cost", 0);
            x.damage = num(l, "damage", x.damage);
            x.range = num(l, "range", x.range); x.period = num(l, "period", x.period);
            x.splash = num(l, "splash", x.splash); x.slow = num(l, "slow", x.slow);
            x.slowTime = num(l, "slowTime", x.slowTime);
            x.poisonDps = num(l, "poisonDps", x.poisonDps); x.poisonTime = num(l, "poisonTime", x.poisonTime);
            x.falloff = num(l, "falloff", x.falloff); x.jumpRange = num(l, "jumpRange", x.jumpRange);
            x.jumps = (int) num(l, "jumps", x.jumps);
            x.targets = (int) num(l, "targets", x.targets);
            x.auraDamage = num(l, "auraDamage", x.auraDamage); x.auraSpeed = num(l, "auraSpeed", x.auraSpeed);
            x.height = (int) num(l, "height", x.height);
            x.name = str(l, "name", null);
            if (l.has("kind")) x.kind = Kind.valueOf(l.get("kind").getAsString().toUpperCase(Locale.ROOT));
            out[i] = x;
            // With a base, prev stays on base, so branch 2 inherits from the last main tier, not
            // from branch 1.
            if (base == null) prev = x;
        }
        return out;
    }

    /**
     * Missing optional keys keep the MapDef defaults; the integer fields are truncated from
     * doubles.
     */
    public void readMaps(Reader r) {
        for (JsonElement e : parse(r).getAsJsonArray("maps")) {
            JsonObject o = e.getAsJsonObject();
            MapDef m = new MapDef();
            m.id = o.get("id").getAsString();
            m.layout = str(o, "layout", m.layout); m.theme = str(o, "theme", m.theme); m.icon = str(o, "icon", m.icon);
            m.airEvery = (int) num(o, "airEvery", 0); m.width = (int) num(o, "width", 0);
            m.length = (int) num(o, "length", 0); m.hp = num(o, "hp", 1);
            maps.put(m.id, m);
        }
    }

    /**
     * "id" and "effect" are required; for either, a missing key leaves get() returning null and
     * the read throws.
     */
    public void readRelics(Reader r) {
        for (JsonElement e : parse(r).getAsJsonArray("relics")) {
            JsonObject o = e.getAsJsonObject();
            RelicDef d = new RelicDef();
            d.id = o.get("id").getAsString(); d.rarity = str(o, "rarity", d.rarity);
            d.effect = o.get("effect").getAsString(); d.value = num(o, "value", 0);
            d.icon = str(o, "icon", d.icon); d.pool = str(o, "pool", d.pool);
            relics.put(d.id, d);
        }
    }

    public void readFx(Reader r) {
        for (JsonElement e : parse(r).getAsJsonArray("fx")) {
            JsonObject o = e.getAsJsonObject();
            FxStyle f = new FxStyle();
            f.id = o.get("id").getAsString(); f.trail = str(o, "trail", f.trail);
            f.particle = str(o, "particle", f.particle); f.impact = str(o, "impact", f.impact);
            f.sound = str(o, "sound", f.sound);
            f.splash = str(o, "splash", f.splash);
            f.volume = (float) num(o, "volume", f.volume); f.pitch = (float) num(o, "pitch", f.pitch);
            fx.put(f.id, f);
        }
        // All current keys are copied into fxIds and sorted, so indices change whenever ids are
        // added.
        fxIds.addAll(fx.keySet());
        Collections.sort(fxIds);
    }

    /** waves/<set file>.json — a wave is a list of creep groups. */
    public void readWaves(Reader r) {
        JsonObject root = parse(r);
        WaveSet s = new WaveSet();
        s.id = root.get("id").getAsString();
        // 0 means no finale, matching WaveSet.template.
        s.finale = (int) num(root, "finale", 0);
        int n = 0;
        for (JsonElement e : root.getAsJsonArray("waves")) {
            JsonObject o = e.getAsJsonObject();
            // Numbered by position in the file, starting at 1.
            WaveDef w = new WaveDef(); w.n = ++n;
            JsonArray gs = o.has("groups") ? o.getAsJsonArray("groups") : null;
            // A wave without "groups" is treated as one group read from the wave object itself, so
            // its creep, count and other keys sit directly on it.
            if (gs == null) { gs = new JsonArray(); gs.add(o); } // single-group shorthand
            for (JsonElement ge : gs) {
                JsonObject g = ge.getAsJsonObject();
                Group gr = new Group();
                gr.creep = g.get("creep").getAsString();
                gr.count = (int) num(g, "count", gr.count);
                gr.interval = num(g, "interval", gr.interval);
                gr.delay = num(g, "delay", 0);
                gr.hp = num(g, "hp", 1); gr.bounty = num(g, "bounty", 1);
                w.groups.add(gr);
            }
            s.waves.add(w);
        }
        // A wave set with an existing id replaces the earlier one.
        waveSets.put(s.id, s);
    }

    /** References must resolve at load time — a typo in data fails the boot,
     *  not mid-wave. Also marks waves containing a boss creep. */
    void validate() {
        // Checked after all creeps are read, so a creep may split into one defined later in the
        // file.
        for (CreepDef c : creeps.values())
            if (c.splitInto != null && !creeps.containsKey(c.splitInto))
                throw new IllegalStateException(c.id + ": unknown splitInto " + c.splitInto);
        for (WaveSet s : waveSets.values())
            for (WaveDef w : s.waves)
                for (Group g : w.groups) {
                    // creep() throws IllegalArgumentException for an unknown group creep; a single
                    // boss creep marks the whole wave as a boss wave.
                    CreepDef c = creep(g.creep);
                    if (c.boss) w.boss = true;
                }
        for (TowerDef t : towers.values()) {
            // Rejects empty level lists, which level(int, int) would otherwise index at -1.
            if (t.levels.length == 0) throw new IllegalStateException(t.id + ": no levels");
            if (!fx.containsKey(t.fx)) throw new IllegalStateException(t.id + ": unknown fx " + t.fx);
        }
        // The parse result is discarded; the call only matters for layouts it rejects.
        for (MapDef m : maps.values()) TdField.Layout.parse(m.layout);
    }

    // --- json plumbing --------------------------------------------------

    private static JsonObject parse(Reader r) {
        // try-with-resources closes the reader; an IOException is wrapped as
        // IllegalStateException, while a non-object root makes getAsJsonObject throw.
        try (r) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String k, String def) {
        // An explicit JSON null counts as absent and yields def.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def;
    }

    private static double num(JsonObject o, String k, double def) {
        // Unlike str, an explicit null is not replaced by def; the key is read with getAsDouble.
        return o.has(k) ? o.get(k).getAsDouble() : def;
    }

    private static boolean bool(JsonObject o, String k) {
        // An absent key gives false.
        return o.has(k) && o.get(k).getAsBoolean();
    }
}
