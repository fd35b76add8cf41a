/*
 * Draws the shared tower-defence field as one picture and answers cursor queries over it. draw
 * reads the field, paths, towers, builders and pings from TdClientState and TdFx, and reads creep
 * entities from the client level. It paints them in layers into a screen rectangle: field, path
 * dots, towers, creeps, builder darts, pings. It returns a View that records where the field
 * landed and its pixel-per-cell scale. hover and the map screen use that View to turn mouse pixels
 * back into cells, so they depend on a prior draw. renderMinimap sizes a small corner box and
 * calls draw with big false, which drops labels and shortens darts.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.client.RkdUi;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.TdField;
import de.peldedor.command.td.mc.TdCreepEntity;
import de.peldedor.command.td.mc.TdNet;
import de.peldedor.command.td.mc.TdRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Renders the shared map.
 *
 * <p>One {@link TdField} -> one image: paths, towers (tinted by their
 * <em>role</em>), creeps as cells, the builder arrows, and pings. It is drawn
 * both by the big {@link TdMapScreen} and by the slim corner minimap, so all
 * of that code lives here once.
 */
public final class TdMap {
    /** Returned by {@link #draw} so callers can place ghosts/hover on screen. */
    public static final class View {
        /**
         * Top-left corner and size in screen pixels of the field area as actually drawn; all zero
         * when draw found no field, which makes inside reject every point.
         */
        public int x, y, w, h;
        public float s; // screen px per cell
        /**
         * Converts a screen pixel to a fractional cell coordinate; flooring gives the cell index.
         * With x=100 and s=8, mx=123 gives 2.875, so cell 2.
         */
        public float cellX(double mx) { return (float) ((mx - x) / s); }
        public float cellY(double my) { return (float) ((my - y) / s); }
        /**
         * Half-open bounds: the right and bottom edges count as outside, matching cells 0 to gw-1.
         */
        public boolean inside(double mx, double my) {
            return mx >= x && my >= y && mx < x + w && my < y + h;
        }
    }

    // Whether the corner minimap is shown.
    public static boolean minimap = true;

    private TdMap() {}

    /** Colour for a tower role, used to tint placed towers on the map. */
    static int roleColor(String role) {
        // Unknown roles fall through to the default tint; a null role would make the string switch
        // throw NullPointerException.
        return switch (role) {
            case "splash" -> 0xFFFF8A3D;
            case "slow" -> 0xFF8FE8FF;
            case "chain" -> 0xFFFFE45C;
            case "dot" -> 0xFF6CE58A;
            case "sniper" -> 0xFFE05AFF;
            case "air" -> 0xFF5AA0FF;
            case "maze" -> 0xFFC8C8C8;
            default -> 0xFFFFD34D;
        };
    }

    /** Draw the whole map into {@code (bx,by)+size bwxbh}. */
    public static View draw(GuiGraphics g, int bx, int by, int bw, int bh, boolean big) {
        // Without a field the View stays all zero, so callers get inside() false rather than a
        // null.
        TdField f = TdClientState.field;
        View v = new View();
        if (f == null) return v;
        // The four returned entries are taken as the drawn area's x, y, width and height;
        // everything below is laid out relative to them.
        int[] r = RkdUi.drawField(g, f, bx, by, bw, bh);
        v.x = r[0]; v.y = r[1]; v.w = r[2]; v.h = r[3];
        // Scale comes from width alone and is used for both axes: a field 40 cells wide drawn 320
        // px wide gives 8 px per cell.
        v.s = (float) v.w / f.gw;
        float s = v.s;

        int pc = big ? 0xC0FFFFFF : 0xA0FFFFFF;
        for (int[] path : TdClientState.paths) {
            if (path == null) continue;
            for (int c : path) {
                // Paths hold flat row-major cell indices: with gw 20, index 47 is column 7, row 2.
                // Each dot is centred in its cell.
                int cx = c % f.gw, cy = c / f.gw;
                float px = v.x + (cx + 0.5f) * s, py = v.y + (cy + 0.5f) * s;
                // Dot side is 35% of a cell, at least one pixel: s=10 gives round(3.5)=4.
                int d = Math.max(1, Math.round(s * 0.35f));
                g.m_280509_(Math.round(px - d / 2f), Math.round(py - d / 2f), Math.round(px - d / 2f) + d, Math.round(py - d / 2f) + d, pc);
            }
        }
        for (TdNet.TowerInfo t : TdClientState.towers.values()) {
            // Towers whose type has no builtin definition are skipped.
            TdData.TowerDef d = TdData.builtin().tower(t.type());
            if (d == null) continue;
            // Tower x/y is its top-left cell; the footprint is size cells square.
            int x0 = Math.round(v.x + t.x() * s), y0 = Math.round(v.y + t.y() * s);
            int x1 = Math.round(v.x + (t.x() + d.size) * s), y1 = Math.round(v.y + (t.y() + d.size) * s);
            // The outer square marks towers built by this client's slot; the role tint is inset
            // one pixel and only drawn when the tower is wider than 2 px, so tiny minimap towers
            // stay a solid block.
            boolean mine = t.builder() == TdClientState.slot;
            g.m_280509_(x0, y0, x1, y1, mine ? 0xFFFFFFFF : 0xFF202020);
            if (x1 - x0 > 2) g.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, roleColor(d.role));
            // Level number only on the big map, when cells are at least 6 px, and from level 2 up.
            if (big && s >= 6 && t.level() > 1) {
                String lv = String.valueOf(t.level());
                g.m_280056_(Minecraft.m_91087_().f_91062_, lv, x0 + 1, y0 + 1, 0xFF000000, false);
            }
        }

        // Creeps as cells, sized by the boss flag and coloured by health.
        Minecraft mc = Minecraft.m_91087_();
        // The search box spans the whole field in X and Z and from 8 below to 40 above the floor;
        // the filter keeps only creep-type entities.
        if (mc.f_91073_ != null) {
            double wx0 = TdClientState.fx0, wz0 = TdClientState.fz0;
            AABB box = new AABB(wx0, TdClientState.floorY - 8, wz0,
                    wx0 + f.gw * TdField.CELL, TdClientState.floorY + 40, wz0 + f.gh * TdField.CELL);
            for (Entity e : mc.f_91073_.m_6249_((Entity) null, box,
                    en -> en.m_6095_() == TdRegistry.CREEP.get())) {
                TdCreepEntity c = (TdCreepEntity) e;
                // Creeps flagged as dying are left off the map.
                if (c.has(TdCreepEntity.F_DYING)) continue;
                // World offset from the field origin divided by 2 gives fractional cells, so
                // creeps move smoothly between cells.
                float cx = (float) ((e.m_20185_() - wx0) / 2), cy = (float) ((e.m_20189_() - wz0) / 2);
                boolean boss = c.has(TdCreepEntity.F_BOSS);
                // Health is clamped to 0..1; air creeps take a fixed tint, others step through
                // three tints at the 0.5 and 0.25 thresholds.
                float hp = Math.max(0, Math.min(1, c.hp()));
                int col = c.has(TdCreepEntity.F_AIR) ? 0xFF8FE8FF
                        : hp > 0.5f ? 0xFFFF4040 : hp > 0.25f ? 0xFFFF9040 : 0xFFFFE040;
                // Size scales with the cell but has a floor of 4 px for bosses and 2 px otherwise:
                // at s=5 a creep is round(3.5)=4 px and a boss 8 px. Bosses get a 1 px black
                // border drawn first.
                int d = Math.max(boss ? 4 : 2, Math.round(s * (boss ? 1.6f : 0.7f)));
                int px = Math.round(v.x + cx * s - d / 2f), py = Math.round(v.y + cy * s - d / 2f);
                if (boss) g.m_280509_(px - 1, py - 1, px + d + 1, py + d + 1, 0xFF000000);
                g.m_280509_(px, py, px + d, py + d, col);
            }
        }

        // Builder arrows: base dart, heading direction, name. Our own arrow
        // uses the local player's position and facing.
        TdNet.Builders b = TdClientState.builders;
        // Empty string when there is no local player, so the name comparison below never sees
        // null.
        String me = mc.f_91074_ == null ? "" : mc.f_91074_.m_36316_().getName();
        if (b != null) for (int i = 0; i < b.names().size(); i++) {
            // pos is flat, three floats per builder in the order of names: cell x, cell y, yaw.
            float cx = b.pos()[i * 3], cy = b.pos()[i * 3 + 1], yaw = b.pos()[i * 3 + 2];
            boolean self = b.names().get(i).equals(me);
            // Our own arrow follows the live player rather than the last received position.
            if (self && mc.f_91074_ != null) {
                cx = (float) ((mc.f_91074_.m_20185_() - TdClientState.fx0) / 2);
                cy = (float) ((mc.f_91074_.m_20189_() - TdClientState.fz0) / 2);
                yaw = mc.f_91074_.m_146908_();
            }
            // Builders more than 2 cells beyond the field edge are not drawn.
            if (cx < -2 || cy < -2 || cx > f.gw + 2 || cy > f.gh + 2) continue;
            int col = self ? 0xFF2EC4B6 : 0xFFFFFFFF;
            float px = v.x + cx * s, py = v.y + cy * s;
            // Heading as a unit vector from yaw, -sin on x and cos on the screen-y axis; the
            // heading pixel sits 4 px along it.
            double dx = -Math.sin(Math.toRadians(yaw)), dz = Math.cos(Math.toRadians(yaw));
            // Dots are placed every 2 px up to this length, so 7 per edge on the big map and 4 on
            // the minimap.
            int len = big ? 14 : 7;
            for (int k = 1; k <= len; k += 2) // the two dart edges, 30 degrees off the heading
                for (int sgn = -1; sgn <= 1; sgn += 2) {
                    double a = Math.toRadians(yaw + sgn * 30);
                    int qx = Math.round((float) (px - Math.sin(a) * k)), qy = Math.round((float) (py + Math.cos(a) * k));
                    // Edge dots keep the builder colour's RGB but force a partly transparent
                    // alpha.
                    g.m_280509_(qx, qy, qx + 1, qy + 1, (col & 0xFFFFFF) | 0x90000000);
                }
            // Base dot: a 4 px black square with a 2 px coloured centre on top.
            g.m_280509_(Math.round(px) - 2, Math.round(py) - 2, Math.round(px) + 2, Math.round(py) + 2, 0xFF000000);
            g.m_280509_(Math.round(px) - 1, Math.round(py) - 1, Math.round(px) + 1, Math.round(py) + 1, col);
            int hx = Math.round((float) (px + dx * 4)), hy = Math.round((float) (py + dz * 4));
            g.m_280509_(hx, hy, hx + 1, hy + 1, col);
            // Names only on the big map, and never for the local player.
            if (big && !self) g.m_280056_(mc.f_91062_, b.names().get(i), Math.round(px) + 4, Math.round(py) - 4, 0xFFFFFFFF, true);
        }

        // Pings: pulsing named squares.
        for (TdFx.PingMark p : TdFx.PINGS) {
            float px = v.x + p.x * s, py = v.y + p.y * s;
            // Half-size pulses through 2..6 px, stepping every 4 age ticks: age 13 gives 2+3=5.
            int rr = 2 + ((p.age / 4) % 5);
            // The ping colour's alpha is forced fully opaque.
            int c = 0xFF000000 | (p.color & 0xFFFFFF);
            // Four 1 px rectangles form the square's outline: top, bottom, left, right.
            g.m_280509_(Math.round(px) - rr, Math.round(py) - rr, Math.round(px) + rr, Math.round(py) - rr + 1, c);
            g.m_280509_(Math.round(px) - rr, Math.round(py) + rr - 1, Math.round(px) + rr, Math.round(py) + rr, c);
            g.m_280509_(Math.round(px) - rr, Math.round(py) - rr, Math.round(px) - rr + 1, Math.round(py) + rr, c);
            g.m_280509_(Math.round(px) + rr - 1, Math.round(py) - rr, Math.round(px) + rr, Math.round(py) + rr, c);
            if (big) g.m_280056_(mc.f_91062_, p.name, Math.round(px) + 6, Math.round(py) - 4, c, true);
        }
        return v;
    }

    /** Tooltip for whatever sits under the cursor on the drawn map, else null. */
    public static List<Component> hover(View v, double mx, double my) {
        // Off-map points, or no field, give no tooltip. A tower under the cursor takes priority
        // over creeps.
        if (!v.inside(mx, my) || TdClientState.field == null) return null;
        int cx = (int) Math.floor(v.cellX(mx)), cy = (int) Math.floor(v.cellY(my));
        TdNet.TowerInfo t = TdClientState.towerAtCell(cx, cy);
        if (t != null) {
            TdData.TowerDef d = TdData.builtin().tower(t.type());
            if (d != null) {
                // Copies TdInfo's tower lines into a mutable list before appending the kills and
                // damage record.
                List<Component> l = new ArrayList<>(TdInfo.tower(d, t.level(), t.branch(), false));
                l.add(Component.m_237110_("td.rkdcommand.screen.record", t.kills(), t.damage()));
                return l;
            }
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            // Cursor's fractional cell position turned back into world X and Z.
            double wx = TdClientState.wx(v.cellX(mx)), wz = TdClientState.wz(v.cellY(my));
            // Radius in world units, about 1.2 cells at the divide-by-2 scale used in draw; the ±4
            // box bounds the query and the closest creep strictly inside the radius wins.
            double best = 1.2 * 2; // within ~1.2 cells
            TdCreepEntity found = null;
            AABB box = new AABB(wx - 4, TdClientState.floorY - 8, wz - 4, wx + 4,
                    TdClientState.floorY + 40, wz + 4);
            for (Entity e : mc.f_91073_.m_6249_((Entity) null, box,
                    en -> en.m_6095_() == TdRegistry.CREEP.get())) {
                double dd = Math.hypot(e.m_20185_() - wx, e.m_20189_() - wz);
                if (dd < best) { best = dd; found = (TdCreepEntity) e; }
            }
            if (found != null && found.def() != null) {
                // Creep info is for the current wave, or wave 1 when no HUD state is known.
                List<Component> l = new ArrayList<>(TdInfo.creep(found.def(),
                        TdClientState.hud == null ? 1 : TdClientState.hud.wave()));
                // The HP line is inserted at index 1, after TdInfo's first line, so that list
                // needs at least one entry. hp 0.456 shows as 46%.
                l.add(1, Component.m_237113_(Math.round(found.hp() * 100) + "% HP")
                        .m_130940_(ChatFormatting.RED));
                return l;
            }
        }
        return null;
    }

    /** The slim always-on corner map (toggled by {@link #minimap}). */
    public static void renderMinimap(GuiGraphics g, int width, int height) {
        if (!minimap || TdClientState.field == null) return;
        TdField f = TdClientState.field;
        // Box side is a third of the smaller screen dimension, clamped to 60..130 px: an 854x480
        // screen gives 160, clamped to 130.
        int max = Math.max(60, Math.min(130, Math.min(width, height) / 3));
        // One scale for both axes keeps cells square: a 40x26 field in a 130 box gives min(3.25,
        // 5)=3.25, so 130x85 px.
        float sc = Math.min((float) max / f.gw, (float) max / f.gh);
        int w = Math.round(f.gw * sc), h = Math.round(f.gh * sc);
        // Anchored 6 px from the top-right corner.
        int x = width - w - 6, y = 6;
        g.m_280509_(x - 3, y - 3, x + w + 3, y + h + 3, 0xE60B1416);
        g.m_280509_(x - 3, y - 3, x + w + 3, y - 2, 0xFF2EC4B6); // top rule
        // The returned View is discarded; the minimap takes no mouse input.
        draw(g, x, y, w, h, false);
        // Label shows the key bound to the map, right-aligned to the map's edge just below it.
        Component k = Component.m_237113_("[" + TdInput.MAP.m_90863_().getString() + "]");
        g.m_280614_(Minecraft.m_91087_().f_91062_, k, x + w - Minecraft.m_91087_().f_91062_.m_92852_(k),
                y + h + 4, 0xFF8FA5A3, true);
    }
}
