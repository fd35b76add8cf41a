/*
 * A reference screen with four tabs: towers, creeps, damage and controls. The chosen tab, tower
 * set and selected tower sit in static fields, so reopening the screen restores them. The widget
 * setup lays out the tab buttons, plus set buttons on the tower tab. Any button click clears the
 * widgets and runs the setup again so the gold highlight follows the new state. Rendering switches
 * on the tab, and most tabs draw their long text through a shared helper that skips `scroll`
 * wrapped lines. The mouse wheel changes that offset, and closing returns to `parent`.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.client.RkdUi;
import de.peldedor.command.td.Damage;
import de.peldedor.command.td.TdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Wiki-style reference with tabs for towers, creeps, damage and controls. */
public class TdLexiconScreen extends Screen {

    private final Screen parent;

    private static int tab = 0;
    private static int setIdx = 0;
    private static int selTower = 0;
    private static int selCreep = 0;

    private int px, py, pw, ph;
    private int scroll;

    static final String[] TABS = {"towers", "creeps", "damage", "controls"};

    public TdLexiconScreen(Screen parent) {
        super(Component.m_237115_("td.rkdcommand.lexicon.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // The panel is capped at 480x290 and otherwise keeps a 6 px margin, so a 400 px wide
        // window gives pw 388 and px 6.
        pw = Math.min(480, f_96543_ - 12);
        ph = Math.min(290, f_96544_ - 12);
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;

        // With pw 480 the tab width is (480-16)/4 = 116, and each button is drawn 112 wide,
        // leaving a 4 px gap.
        int tw = (pw - 16) / TABS.length;
        for (int i = 0; i < TABS.length; i++) {
            // The lambda needs an effectively final copy of the loop index.
            int t = i;
            Button b = m_142416_(RkdUi.button(
                    Component.m_237115_("td.rkdcommand.lexicon." + TABS[i]),
                    px + 8 + i * tw, py + 22, tw - 4, 16, x -> {
                        tab = t;
                        scroll = 0;
                        rebuild();
                    }));
            // The highlight is applied only when the factory returned an `RkdUi.Flat`.
            if (b instanceof RkdUi.Flat f && i == tab) f.accent = 0xFFFFD34D;
        }
        if (tab == 0) {
            // tower set switcher
            List<String> sets = new ArrayList<>(TdData.builtin().sets.keySet());
            // This preselects the tower set of the current run's rules, but only while setIdx is
            // still 0 and the user has never clicked a set button. After that, the user's choice
            // is kept.
            if (TdClientState.rules != null && setIdx == 0 && sets.contains(TdClientState.rules.towerSet)
                    && !touchedSet) setIdx = sets.indexOf(TdClientState.rules.towerSet);
            for (int i = 0; i < sets.size(); i++) {
                int s = i;
                Button b = m_142416_(RkdUi.button(
                        Component.m_237115_("td.rkdcommand.set." + sets.get(i)),
                        px + 8 + i * 84, py + 42, 80, 14, x -> {
                            setIdx = s;
                            selTower = 0;
                            touchedSet = true;
                            rebuild();
                        }));
                if (b instanceof RkdUi.Flat f && i == setIdx) f.accent = 0xFFFFD34D;
            }
        }
        m_142416_(RkdUi.button(Component.m_237115_("gui.back"),
                px + pw - 76, py + ph - 22, 68, 16, b -> f_96541_.m_91152_(parent)));
    }

    /**
     * Clearing before the setup runs again avoids stacking duplicate buttons on top of the old
     * ones.
     */
    private void rebuild() {
        m_169413_();
        m_7856_();
    }

    /**
     * This is static and never reset, so after one manual set choice the automatic preselection
     * stays off for every later opening.
     */
    private static boolean touchedSet;

    List<TdData.TowerDef> towers() {
        List<String> sets = new ArrayList<>(TdData.builtin().sets.keySet());
        // setIdx is clamped to the last set, so a stale index from an earlier opening still maps
        // to a set.
        return TdData.builtin().towers(sets.get(Math.min(setIdx, sets.size() - 1)));
    }

    List<TdData.CreepDef> creeps() {
        return new ArrayList<>(TdData.builtin().creeps.values());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        RkdUi.card(g, px, py, pw, ph, Component.m_237115_("td.rkdcommand.lexicon.title"));
        List<Component> tip = null;

        switch (tab) {
            case 0 -> {
                List<TdData.TowerDef> list = towers();
                // Tower rows are 20 px high on a 22 px stride. The click handler repeats these
                // same numbers, so the two must change together.
                int ly = py + 60;
                for (int i = 0; i < list.size(); i++) {
                    TdData.TowerDef d = list.get(i);
                    int y = ly + i * 22;
                    boolean hov = RkdUi.in(mx, my, px + 8, y, 150, 20);
                    g.m_280509_(px + 8, y, px + 158, y + 20,
                            i == selTower ? 0xF0204A4A : hov ? 0xC0182A2D : 0xA0121A1C);
                    g.m_280480_(TdHud.icon(d.icon), px + 10, y + 2);
                    g.m_280056_(f_96547_, f_96547_.m_92834_(
                            Component.m_237115_("td.rkdcommand.tower." + d.id).getString(), 128),
                            px + 28, y + 2, 0xFFE6F1F0, false);
                    g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.role." + d.role),
                            px + 28, y + 11, 0xFF8FA5A3, false);
                }
                if (!list.isEmpty()) {
                    // The selection is clamped, because the static selTower can be larger than the
                    // current list.
                    TdData.TowerDef d = list.get(Math.min(selTower, list.size() - 1));
                    List<Component> lines = new ArrayList<>(TdInfo.tower(d, 1, -1, true));
                    lines.add(Component.m_237119_());
                    // Level 1 is already covered by the TdInfo summary, so this loop lists levels
                    // 2 to the last. Range is shown at twice its stored value.
                    for (int l = 2; l <= d.levels.length; l++)
                        lines.add(Component.m_237110_("td.rkdcommand.lexicon.level_line", l,
                                TdTowerScreen.fmt(d.level(l).damage),
                                TdTowerScreen.fmt(d.level(l).range * 2.0),
                                d.level(l).cost));
                    for (int b = 0; b < d.branches.length; b++) {
                        TdData.Level br = d.branches[b];
                        lines.add(Component.m_237110_("td.rkdcommand.info.branch_choice",
                                Component.m_237115_("td.rkdcommand.branch." + br.name), br.cost)
                                .m_130940_(ChatFormatting.LIGHT_PURPLE));
                        lines.add(Component.m_237115_("td.rkdcommand.branch." + br.name + ".desc")
                                .m_130940_(ChatFormatting.DARK_PURPLE));
                    }
                    // Details start at px+166, just right of the 150 px wide list that begins at
                    // px+8.
                    text(g, lines, px + 166, ly, pw - 174, py + ph - 26);
                }
            }
            case 1 -> {
                List<TdData.CreepDef> list = creeps();
                // Columns are 150 px apart, so pw 480 gives 464/150 = 3 columns. Max(1, …) keeps
                // at least one column on narrow windows.
                int cols = Math.max(1, (pw - 16) / 150);
                int ly = py + 44;
                // Rows are the ceiling of size/cols, so 10 creeps in 3 columns need 4 rows.
                int rows = (list.size() + cols - 1) / cols;
                // Row height fills the space but is held to 14–22 px. With ph 290 and 4 rows,
                // 218/4 = 54 becomes 22; with 20 rows, 10 becomes 14.
                int row = Math.max(14, Math.min(22, (ph - 72) / Math.max(1, rows)));
                for (int i = 0; i < list.size(); i++) {
                    TdData.CreepDef c = list.get(i);
                    int x = px + 8 + (i % cols) * 150, y = ly + (i / cols) * row;
                    boolean hov = RkdUi.in(mx, my, x, y, 146, row - 2);
                    g.m_280509_(x, y, x + 146, y + row - 2, hov ? 0xC0182A2D : 0xA0121A1C);
                    // The 16 px icon is centred vertically, so a 22 px row gives an offset of 2.
                    g.m_280480_(TdHud.icon(c.icon), x + 2, y + (row - 18) / 2);
                    String flags = (c.air ? " \u2708" : "") + (c.immune ? " \u26e8" : "") + (c.boss ? " \u2620" : "");
                    g.m_280056_(f_96547_, f_96547_.m_92834_(
                            Component.m_237115_("td.rkdcommand.creep." + c.id).getString() + flags, 120),
                            x + 20, y + (row - 8) / 2, c.boss ? 0xFFFF5A52 : 0xFFE6F1F0, false);
                    // The tooltip uses the current wave from the HUD, at least 1, or wave 1 when
                    // no HUD state exists.
                    if (hov) tip = TdInfo.creep(c, TdClientState.hud == null ? 1
                            : Math.max(1, TdClientState.hud.wave()));
                }
                g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.lexicon.creep_hint"),
                        px + 8, py + ph - 18, 0xFF8FA5A3, false);
            }
            case 2 -> {
                // Column width is (pw-90) split over the armor types and capped at 56. Names are
                // trimmed to fit.
                int x0 = px + 8, y0 = py + 46, cw = Math.min(56, (pw - 90) / Damage.Armor.values().length);
                for (Damage.Armor r : Damage.Armor.values()) {
                    String n = f_96547_.m_92834_(Component.m_237115_(
                            "td.rkdcommand.armor." + r.name().toLowerCase(Locale.ROOT)).getString(), cw - 2);
                    g.m_280056_(f_96547_, n, x0 + 74 + r.ordinal() * cw, y0, 0xFF2EC4B6, false);
                }
                for (Damage.Attack a : Damage.Attack.values()) {
                    int y = y0 + 14 + a.ordinal() * 14;
                    // Rows alternate shading by the parity of the attack ordinal.
                    g.m_280509_(x0, y - 2, px + pw - 8, y + 11, (a.ordinal() & 1) == 0 ? 0x80121A1C : 0x40121A1C);
                    g.m_280614_(f_96547_, Component.m_237115_(
                            "td.rkdcommand.attack." + a.name().toLowerCase(Locale.ROOT)), x0 + 2, y, 0xFFE6F1F0, false);
                    for (Damage.Armor r : Damage.Armor.values()) {
                        double f = Damage.factor(a, r);
                        // Colour bands are checked in order: 1.25 or more is green, 0.6 or less is
                        // red, below 1.0 is yellow, and the rest is white. For example, 0.75 shows
                        // as a yellow "75%".
                        int col = f >= 1.25 ? 0xFF6CE58A : f <= 0.6 ? 0xFFFF5A52
                                : f < 1.0 ? 0xFFFFD34D : 0xFFE6F1F0;
                        g.m_280056_(f_96547_, Math.round(f * 100) + "%",
                                x0 + 74 + r.ordinal() * cw, y, col, false);
                    }
                }
                // The notes start 8 px below the last matrix row.
                int ty = y0 + 14 + Damage.Attack.values().length * 14 + 8;
                List<Component> notes = List.of(
                        Component.m_237115_("td.rkdcommand.lexicon.armor_value"),
                        Component.m_237115_("td.rkdcommand.lexicon.immune"),
                        Component.m_237115_("td.rkdcommand.lexicon.air"),
                        Component.m_237115_("td.rkdcommand.lexicon.maze"));
                text(g, notes, x0, ty, pw - 16, py + ph - 26);
            }
            default -> {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.m_237115_("td.rkdcommand.lexicon.ctl.place"));
                lines.add(Component.m_237115_("td.rkdcommand.lexicon.ctl.tower"));
                // Each binding shows its currently bound key in gold brackets, followed by the
                // binding's own name.
                for (KeyMapping k : new KeyMapping[]{TdInput.NEXT, TdInput.MENU, TdInput.UPGRADE,
                        TdInput.METEOR, TdInput.FROST, TdInput.MAP, TdInput.HELP})
                    lines.add(Component.m_237113_("[" + k.m_90863_().getString() + "] ")
                            .m_130940_(ChatFormatting.GOLD)
                            .m_7220_(Component.m_237115_(k.m_90860_())
                                    .m_130940_(ChatFormatting.WHITE)));
                lines.add(Component.m_237115_("td.rkdcommand.lexicon.ctl.map"));
                lines.add(Component.m_237119_());
                for (int i = 1; i <= 6; i++)
                    lines.add(Component.m_237115_("td.rkdcommand.lexicon.tip" + i)
                            .m_130940_(ChatFormatting.GRAY));
                text(g, lines, px + 8, py + 46, pw - 16, py + ph - 26);
            }
        }
        // Widgets are drawn after the tab content, and the tooltip is drawn last so it stays on
        // top.
        super.m_88315_(g, mx, my, pt);
        if (tip != null) RkdUi.tooltip(g, tip, mx, my);
    }

    /** Wrapped, scrollable text block; first entry is header-colored, rest gray. */
    private void text(GuiGraphics g, List<Component> lines, int x, int y, int w, int maxY) {
        // Scrolling counts wrapped lines, not entries. Drawing stops at the first line that would
        // pass maxY-9, and every wrapped line of entry 0 gets the header colour.
        int skip = scroll;
        for (int k = 0; k < lines.size(); k++)
            for (FormattedCharSequence l : f_96547_.m_92923_(lines.get(k), w)) {
                // The post-decrement uses up one skipped line per wrapped line until scroll is
                // spent.
                if (skip-- > 0) continue;
                if (y > maxY - 9) return;
                g.m_280649_(f_96547_, l, x, y, k == 0 ? 0xFFE6F1F0 : 0xFF8FA5A3, false);
                y += 10;
            }
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Tower row clicks are handled before the buttons, using the same boxes as rendering, and
        // they reset the detail scroll.
        if (tab == 0) {
            int ly = py + 60;
            List<TdData.TowerDef> list = towers();
            for (int i = 0; i < list.size(); i++)
                if (RkdUi.in(mx, my, px + 8, ly + i * 22, 150, 20)) {
                    selTower = i;
                    scroll = 0;
                    return true;
                }
        }
        return super.m_6375_(mx, my, btn);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Each wheel notch moves two wrapped lines, wheel-up scrolls back, and the offset is
        // clamped at zero.
        scroll = Math.max(0, scroll - (int) Math.signum(delta) * 2);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // The help key closes the screen as well as opening it.
        if (TdInput.HELP.m_90832_(key, scan)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public void m_7379_() {
        // Closing returns to the screen that opened this one instead of leaving no screen.
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
