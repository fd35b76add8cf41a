/*
 * Mirrors the server's tower-defense session on the client as static state that the HUD, screens,
 * renderers and input read directly. handle dispatches each incoming TdNet message: a Field
 * message rebuilds rules, grid and flow field, a Towers message rewrites grid occupancy, and
 * either one recomputes the per-lane creep paths locally rather than receiving them. clear resets
 * the session and closes tower, shop and map screens. Helpers convert between world coordinates
 * and two-block grid cells and compute tower costs with the discounts the client can see.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.td.FlowField;
import de.peldedor.command.td.PowerUp;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.TdField;
import de.peldedor.command.td.TdGrid;
import de.peldedor.command.td.TdRules;
import de.peldedor.command.td.mc.TdConfig;
import de.peldedor.command.td.mc.TdNet;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

/** Client-side mirror of the session. Receives snapshots from the server and
 *  recomputes flow fields + paths locally. Updated via {@link #handle(Object)}. */
public final class TdClientState {
    private TdClientState() {}

    /** True while the local client is configured and inside a session. */
    public static boolean active;
    /**
     * -1 means no session; set from each Field message and reset by clear.
     */
    public static int session = -1;
    public static int slot;
    public static TdRules rules;
    public static TdField field;
    public static TdGrid grid;
    public static FlowField flow;
    /** World corner of cell (0,0); each cell is two blocks wide. */
    public static int fx0, fz0, floorY;
    public static String theme = "temperate";

    /**
     * Keyed by tower id; the linked map keeps the order the server sent.
     */
    public static final Map<Integer, TdNet.TowerInfo> towers = new LinkedHashMap<>();
    public static TdNet.Hud hud;
    public static TdNet.Shop shop;
    public static TdNet.Builders builders;
    public static TdNet.End end;

    /** paths[lane] = path from that lane's spawn, recomputed whenever the grid changes. */
    public static int[][] paths = new int[0][];
    /**
     * Incremented on every recompute so readers can notice new paths without comparing arrays.
     */
    public static int pathVersion;

    /**
     * Message types not listed here are ignored.
     */
    public static void handle(Object m) {
        if (m instanceof TdNet.Field f) {
            field(f);
        } else if (m instanceof TdNet.Towers t) {
            towers(t);
        } else if (m instanceof TdNet.Hud h) {
            hud = h;
        } else if (m instanceof TdNet.Fx fx) {
            TdFx.receive(fx);
        } else if (m instanceof TdNet.Shop sh) {
            shop = sh;
        } else if (m instanceof TdNet.Ping pg) {
            TdFx.ping(pg);
        } else if (m instanceof TdNet.Builders b) {
            builders = b;
        } else if (m instanceof TdNet.End e) {
            end = e;
            // The result is stored before the end screen opens so it stays readable afterwards.
            Minecraft.m_91087_().m_91152_(new TdEndScreen(e));
        } else if (m instanceof TdNet.OpenLobby l) {
            // The lobby screen gets freshly parsed rules and does not touch the mirrored session.
            Minecraft.m_91087_().m_91152_(new TdLobbyScreen(TdRules.parse(l.rules())));
        }
    }

    /**
     * A negative session id means the client left or was removed, so the whole mirror is cleared
     * instead.
     */
    static void field(TdNet.Field f) {
        if (f.session() < 0) { clear(); return; }
        active = true;
        session = f.session();
        slot = f.slot();
        rules = TdRules.parse(f.rules());
        field = rules.field();
        // The grid is rebuilt from the rules, so all previous tower occupancy is dropped and
        // towers are emptied too; paths computed here ignore towers until the next Towers message.
        grid = field.newGrid();
        flow = new FlowField(grid.w, grid.h);
        fx0 = f.fx0();
        fz0 = f.fz0();
        floorY = f.floorY();
        theme = f.theme();
        TdMap.minimap = TdConfig.MINIMAP.get();
        towers.clear();
        end = null;
        // Must run last, since it needs the new grid, flow field and field spawns.
        recompute();
    }

    /**
     * Leaves slot, the world corner, theme and end result as they were.
     */
    public static void clear() {
        active = false;
        session = -1;
        rules = null;
        field = null;
        grid = null;
        flow = null;
        towers.clear();
        hud = null;
        shop = null;
        builders = null;
        paths = new int[0][];
        TdFx.clear();
        // Open tower, shop and map screens read this state, so they are closed rather than left on
        // a cleared session.
        var mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof TdTowerScreen || mc.f_91080_ instanceof TdShopScreen
                || mc.f_91080_ instanceof TdMapScreen) mc.m_91152_(null);
    }

    static void towers(TdNet.Towers t) {
        // Tower lists that arrive before a Field message are dropped.
        if (!active || grid == null) return;
        // Occupancy is only rebuilt when the count changes or some tower is new or moved, so plain
        // stat updates skip the flow recompute.
        boolean changed = t.towers().size() != towers.size();
        Map<Integer, TdNet.TowerInfo> next = new LinkedHashMap<>();
        for (var i : t.towers()) {
            next.put(i.id(), i);
            var old = towers.get(i.id());
            if (old == null || old.x() != i.x() || old.y() != i.y()) changed = true;
        }
        towers.clear();
        towers.putAll(next);
        if (changed) {
            // Occupancy is wiped and refilled from scratch; a tower whose type is not in the
            // builtin data occupies a size 2 footprint.
            Arrays.fill(grid.occ, -1);
            for (var i : towers.values()) {
                TdData.TowerDef d = TdData.builtin().tower(i.type());
                grid.occupy(i.x(), i.y(), d != null ? d.size : 2, i.id());
            }
            recompute();
        }
    }

    /**
     * Requires flow, grid and field to be set. Each lane's path starts at the best cell the flow
     * field picks for that spawn.
     */
    static void recompute() {
        flow.compute(grid);
        paths = new int[field.spawns.length][];
        for (int lane = 0; lane < field.spawns.length; lane++)
            paths[lane] = flow.path(flow.bestCell(field.spawns[lane]));
        pathVersion++;
    }

    // ---------------- helpers ----------------

    public static TdNet.TowerInfo towerAtCell(int cx, int cy) {
        // Returns null outside the grid, on a free cell, or when the occupying id has no entry in
        // the towers map.
        if (grid == null || !grid.in(cx, cy)) return null;
        // Occupancy is stored row by row, so cell (cx, cy) sits at cy * w + cx.
        int id = grid.occ[cy * grid.w + cx];
        return id < 0 ? null : towers.get(id);
    }

    /** Cell under a world X/Z position, or null without a field. */
    public static int[] cellAt(double x, double z) {
        // Floor keeps positions left of or above the corner negative: x = fx0 - 0.5 gives cell -1,
        // where a plain cast would give 0. The cell is not checked against the grid bounds.
        if (field == null) return null;
        int cx = (int) Math.floor((x - fx0) / TdField.CELL);
        int cy = (int) Math.floor((z - fz0) / TdField.CELL);
        return new int[]{cx, cy};
    }

    /**
     * Inverse of cellAt; fractional cells are allowed, so 0.5 lands halfway into cell 0.
     */
    public static double wx(double cellX) { return fx0 + cellX * TdField.CELL; }
    public static double wz(double cellY) { return fz0 + cellY * TdField.CELL; }

    /**
     * Reads 0 until the first HUD message arrives.
     */
    public static int gold() { return hud == null ? 0 : hud.gold(); }

    /**
     * Branch 0 is used for plain level costs.
     */
    public static int cost(TdData.TowerDef def, int level) { return cost(def, level, 0); }

    /** Cost with every client-known discount applied, never below 1. */
    public static int cost(TdData.TowerDef def, int level, int branch) {
        // The builder power-up level counts only if the HUD's power-up array is long enough to
        // hold it.
        int b = hud != null && hud.powerups().length > PowerUp.BUILDER.ordinal()
                ? hud.powerups()[PowerUp.BUILDER.ordinal()] : 0;
        double f = 1.0 - PowerUp.BUILDER.perLevel * b;
        // Relic and perk discounts only apply to upgrades, never to level 1.
        if (level > 1) {
            if (shop != null) for (String r : shop.relics()) {
                TdData.RelicDef rd = TdData.builtin().relics.get(r);
                if (rd != null && rd.effect.equals("upgrade_discount")) f -= rd.value;
            }
            if (rules != null) f -= rules.perkUpgradeDiscount;
        }
        // The factor is floored at 0.3 before rounding: a base cost of 100 with factor 0.7 costs
        // 70, and a factor of 0.1 still costs 30.
        return (int) Math.max(1, Math.round(def.level(level, branch).cost * Math.max(0.3, f)));
    }
}
