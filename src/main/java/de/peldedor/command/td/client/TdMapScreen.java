/*
 * Full-screen map built on TdMap: a panel with the map on the left and a tower palette column on
 * the right, redrawn each frame with a placement ghost and tooltips. A palette button sets
 * building, and rebuild re-creates the buttons to highlight it. While building is set, render
 * evaluates a ghost footprint under the cursor through TdWorldRender, and a left click sends PLACE
 * only if that ghost was valid. The click handler reads the View and ghost kept from the last
 * render, so clicks use the layout just shown. Other clicks send PING or TELEPORT actions or open
 * a tower's screen.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.client.RkdUi;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.TdField;
import de.peldedor.command.td.mc.TdNet;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/// The big map screen (one image, [TdMap]): build on it from the palette,
/// see towers by their role colours, creeps, other builders (named arrows)
/// and pings. Left click places, opens a tower's screen or teleports; right
/// click cancels placement or pings. The game is not paused.
public class TdMapScreen extends Screen {
    /**
     * Panel rectangle, set in init as the screen minus an 8 px margin.
     */
    private int px, py, pw, ph;
    /**
     * Map placement from the latest render; empty before the first frame, so early clicks fall
     * through to the default handler.
     */
    private TdMap.View view = new TdMap.View();
    private String building; // tower type being placed
    /**
     * Placement preview from the latest render; null when nothing is being placed or the cursor is
     * off the map.
     */
    private TdWorldRender.Target ghost;

    public TdMapScreen() { super(Component.m_237115_("td.rkdcommand.map_screen.title")); }

    List<TdData.TowerDef> towers() {
        // Tower set from the current rules, or "classic" before rules arrive.
        return TdData.builtin().towers(TdClientState.rules == null ? "classic" : TdClientState.rules.towerSet);
    }

    @Override
    protected void m_7856_() {
        pw = f_96543_ - 16;
        ph = f_96544_ - 16;
        px = 8;
        py = 8;
        // Palette column starts 132 px left of the panel's right edge; render recomputes the same
        // x and row height so icons and tooltips line up with these buttons.
        int sx = px + pw - 132;
        List<TdData.TowerDef> list = towers();
        // Space below an 80 px allowance is shared by one more row than there are towers, clamped
        // to 16..22 px: ph 464 with 8 towers gives 384/9=42, clamped to 22.
        int row = Math.max(16, Math.min(22, (ph - 80) / Math.max(1, list.size() + 1)));
        for (int i = 0; i < list.size(); i++) {
            TdData.TowerDef d = list.get(i);
            Button b = m_142416_(RkdUi.button(Component.m_237119_(), sx + 22, py + 24 + i * row, 102, row - 2, x -> {
                // Clicking the selected tower again clears the selection; rebuilding moves the
                // accent.
                building = d.id.equals(building) ? null : d.id;
                rebuild();
            }));
            b.m_93666_(Component.m_237115_("td.rkdcommand.tower." + d.id));
            // Only flat buttons can carry the accent for the selected type.
            if (b instanceof RkdUi.Flat f && d.id.equals(building)) f.accent = 0xFFFFD34D;
        }
        // Label reflects the current minimap state and is refreshed by rebuilding after the
        // toggle.
        m_142416_(RkdUi.button(Component.m_237115_("td.rkdcommand.map_screen." + (TdMap.minimap ? "minimap_on" : "minimap_off")),
                sx, py + ph - 44, 124, 16, b -> { TdMap.minimap = !TdMap.minimap; rebuild(); }));
        m_142416_(RkdUi.button(Component.m_237115_("gui.done"), sx, py + ph - 24, 124, 16, b -> m_7379_()));
    }

    /**
     * Clears all widgets before init adds them again, so buttons are not duplicated.
     */
    private void rebuild() { this.m_169413_(); this.m_7856_(); }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        RkdUi.card(g, px, py, pw, ph, Component.m_237115_("td.rkdcommand.map_screen.title"));
        Component gold = Component.m_237113_("◆ " + TdClientState.gold());
        g.m_280614_(f_96547_, gold, px + pw - 8 - f_96547_.m_92852_(gold), py + 6, 0xFFFFD34D, false);
        // Without a field only the frame, gold and buttons are drawn.
        if (TdClientState.field == null) { super.m_88315_(g, mx, my, pt); return; }

        // The map (left/centre), the button palette (right).
        view = TdMap.draw(g, px + 8, py + 22, pw - 150, ph - 46, true);
        // Help text switches for building mode and is clipped to the panel width less 160 px.
        g.m_280056_(f_96547_, f_96547_.m_92834_(Component.m_237115_(
                building == null ? "td.rkdcommand.map_screen.help" : "td.rkdcommand.map_screen.help_build")
                .getString(), pw - 160), px + 8, py + ph - 16, 0xFF8FA5A3, false);

        // Placement ghost + path preview over the map.
        ghost = null;
        // The ghost is rebuilt every frame and only set while a known tower type is being placed
        // over the map.
        if (building != null && view.inside(mx, my)) {
            TdData.TowerDef def = TdData.builtin().tower(building);
            if (def != null) {
                TdWorldRender.Target t = new TdWorldRender.Target();
                float u = view.cellX(mx), v = view.cellY(my);
                t.cx = (int) Math.floor(u);
                t.cy = (int) Math.floor(v);
                t.onField = TdClientState.grid.in(t.cx, t.cy);
                t.towerType = building;
                // Footprint origin centres the tower on the cursor: size 2 at u=7.3 gives
                // round(6.3)=6, covering cells 6 and 7.
                t.ox = Math.round(u - def.size / 2f);
                t.oy = Math.round(v - def.size / 2f);
                // evaluate fills valid, affordable, blocks, pathDelta and newPath, which the
                // preview and tooltip read.
                TdWorldRender.evaluate(t, def);
                ghost = t;
                float s = view.s;
                // Previewed creep route with the tower placed, one dot per cell index.
                if (t.newPath != null) for (int c : t.newPath) {
                    int cx = c % TdClientState.field.gw, cy = c / TdClientState.field.gw;
                    int x = Math.round(view.x + (cx + 0.5f) * s), y = Math.round(view.y + (cy + 0.5f) * s);
                    g.m_280509_(x - 1, y - 1, x + 1, y + 1, 0xFFFFE14D);
                }
                // Colour priority: invalid before unaffordable before placeable.
                int col = !t.valid ? 0xA0FF3030 : !t.affordable ? 0xA0FFB020 : 0xA040FF60;
                int x0 = Math.round(view.x + t.ox * s), y0 = Math.round(view.y + t.oy * s);
                g.m_280509_(x0, y0, Math.round(x0 + def.size * s), Math.round(y0 + def.size * s), col);
                // Range ring uses the level-1 range in cells, scaled to pixels and centred on the
                // footprint.
                double r = def.level(1).range * s;
                double ccx = view.x + (t.ox + def.size / 2.0) * s, ccy = view.y + (t.oy + def.size / 2.0) * s;
                // 72 dots at PI/36 radians apart, one every 5 degrees.
                for (int a = 0; a < 72; a++) {
                    double ang = a * Math.PI / 36;
                    int qx = (int) Math.round(ccx + Math.cos(ang) * r), qy = (int) Math.round(ccy + Math.sin(ang) * r);
                    g.m_280509_(qx, qy, qx + 1, qy + 1, 0xC0FFFFFF);
                }
            }
        }

        // Palette icons.
        int sx = px + pw - 132;
        List<TdData.TowerDef> list = towers();
        int row = Math.max(16, Math.min(22, (ph - 80) / Math.max(1, list.size() + 1)));
        g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.map_screen.build"), sx, py + 14, 0xFF8FA5A3, false);
        for (int i = 0; i < list.size(); i++)
            g.m_280480_(TdHud.icon(list.get(i).icon), sx + 2, py + 24 + i * row + (row - 18) / 2);

        // Buttons are drawn after the map and icons so they sit on top; tooltips come last.
        super.m_88315_(g, mx, my, pt); // the buttons

        // Tooltip priority: a hovered palette row, then the ghost's summary, then whatever
        // TdMap.hover finds.
        List<Component> tip = null;
        for (int i = 0; i < list.size(); i++)
            if (RkdUi.in(mx, my, sx, py + 24 + i * row, 124, row - 2))
                tip = TdInfo.tower(list.get(i), 1, -1, true);
        if (tip == null && ghost != null) {
            TdData.TowerDef def = TdData.builtin().tower(building);
            // ghost is only set when building's definition was found this frame, so def is
            // non-null here.
            Component c = Component.m_237115_("td.rkdcommand.tower." + def.id).m_130946_(" · ◆" + TdClientState.cost(def, 1));
            // Invalid spots name the reason; valid ones show the path length change with a sign,
            // e.g. +3 or -2.
            if (!ghost.valid) c = c.m_6881_().m_130946_(" · ").m_7220_(Component.m_237115_(
                    ghost.blocks ? "td.rkdcommand.result.blocks_path" : "td.rkdcommand.hud.cannot_build"));
            else c = c.m_6881_().m_130946_(" · ").m_7220_(Component.m_237110_(
                    "td.rkdcommand.hud.path", (ghost.pathDelta >= 0 ? "+" : "") + ghost.pathDelta));
            tip = List.of(c);
        }
        if (tip == null) tip = TdMap.hover(view, mx, my);
        if (tip != null) RkdUi.tooltip(g, tip, mx, my);
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Only clicks on the last drawn map area are handled here; the rest go to the buttons.
        if (TdClientState.field != null && view.inside(mx, my)) {
            float u = view.cellX(mx), v = view.cellY(my);
            if (btn == 1) { // right: cancel placement, else ping
                if (building != null) { building = null; rebuild(); }
                else TdInput.action(TdNet.Kind.PING, Math.round(u * 100), Math.round(v * 100), "");
                return true;
            }
            if (btn == 0) {
                TdNet.TowerInfo t = TdClientState.towerAtCell((int) Math.floor(u), (int) Math.floor(v));
                // Uses the ghost from the last frame, so the origin sent matches the preview the
                // player saw.
                if (building != null && ghost != null) {
                    // Only a valid ghost is sent; otherwise a feedback sound plays to the local
                    // player.
                    if (ghost.valid) {
                        TdInput.action(TdNet.Kind.PLACE, ghost.ox, ghost.oy, building);
                        // When m_96638_ returns false the selection ends after one placement;
                        // otherwise the type stays selected.
                        if (!m_96638_()) { building = null; rebuild(); }
                    } else if (f_96541_.f_91074_ != null)
                        f_96541_.f_91074_.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 0.4f, 1.2f);
                    return true;
                }
                // Nothing being placed: a tower opens its screen, empty map
                // teleports there.
                if (t != null) { f_96541_.m_91152_(new TdTowerScreen(t.id())); return true; }
                // Empty map: teleport there, also in hundredths of a cell, then close the screen.
                TdInput.action(TdNet.Kind.TELEPORT, Math.round(u * 100), Math.round(v * 100), "");
                m_7379_();
                return true;
            }
        }
        return super.m_6375_(mx, my, btn);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // The map key closes this screen as well.
        if (TdInput.MAP.m_90832_(key, scan)) { m_7379_(); return true; }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * World-space length to fractional cells.
     */
    static float cells(double x) { return (float) (x / TdField.CELL); }
}
