/*
 * Shows a control panel for one tower, identified only by towerId and re-read from
 * TdClientState.towers whenever it is needed. The setup method lays out a card with the controls.
 * The upgrade area is either one button per branch, when the next level chooses a branch, or a
 * single upgrade button. Below it sit sell, target-cycle and shop buttons, and a right-hand column
 * of insert buttons for non-consumable shop items. refresh runs on every tick: it relabels and
 * enables buttons from current gold and tower state, and rebuilds the widgets when the upgrade
 * layout no longer fits the tower. Drawing renders stats, sockets, module and kill record, then
 * the widgets, then tooltips; every button sends its request through TdInput.action instead of
 * changing tower state here.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.client.RkdUi;
import de.peldedor.command.td.ShopItem;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.TdGame;
import de.peldedor.command.td.mc.TdNet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Per-tower panel: choose branch, read what it does, target mode, sell. */
public class TdTowerScreen extends Screen {
    /**
     * Key into TdClientState.towers; no tower copy is kept, so each method reads fresh data
     * through info().
     */
    private final int towerId;
    /**
     * Non-null only while the single-upgrade layout is built; refresh compares this and
     * branchButtons against the tower's needs to detect a stale layout.
     */
    private Button upgrade;
    private Button sell;
    private Button target;
    private final List<Button> branchButtons = new ArrayList<>();
    /**
     * Each entry holds the ShopItem at index 0 and its Button at index 1, cast back by refresh and
     * the draw method.
     */
    private final List<Object[]> insert = new ArrayList<>();
    private int px, py, pw, ph;

    public TdTowerScreen(int towerId) {
        super(Component.m_237115_("td.rkdcommand.screen.tower"));
        this.towerId = towerId;
    }

    /**
     * Returns null once the tower is no longer in the client state, which refresh answers by
     * closing the screen.
     */
    TdNet.TowerInfo info() {
        return TdClientState.towers.get(towerId);
    }

    @Override
    protected void m_7856_() {
        // Keeps a 6px margin at small sizes, e.g. width 300 gives pw 288 and px 6.
        pw = Math.min(400, this.f_96543_ - 12);
        ph = Math.min(236, this.f_96544_ - 12);
        px = (this.f_96543_ - pw) / 2;
        py = (this.f_96544_ - ph) / 2;

        TdNet.TowerInfo t = info();
        // Without a tower only the panel rectangle is set; refresh then closes the screen.
        if (t == null) return;
        TdData.TowerDef def = TdData.builtin().tower(t.type());

        // Needed because refresh calls this again after clearing widgets; stale buttons would
        // otherwise stay in the lists.
        branchButtons.clear();
        insert.clear();
        int btnY = py + ph - 46;
        if (def.branchLevel(t.level() + 1)) {
            // Splits the row evenly with 4px gaps, e.g. pw 400 and three branches give w 125 at
            // offsets 8, 137 and 266.
            int w = (pw - 24) / def.branches.length;
            for (int i = 0; i < def.branches.length; i++) {
                final int branch = i;
                // Labels start empty; refresh fills in branch name and cost.
                Button b = this.m_142416_(RkdUi.button(Component.m_237119_(),
                        px + 8 + i * (w + 4), btnY, w, 18,
                        x -> TdInput.action(TdNet.Kind.UPGRADE, towerId, branch, "")));
                branchButtons.add(b);
            }
        } else {
            upgrade = this.m_142416_(RkdUi.button(Component.m_237119_(),
                    px + 8, btnY, 150, 18,
                    b -> TdInput.action(TdNet.Kind.UPGRADE, towerId, 0, "")));
        }
        // Closes right after sending the sell request rather than waiting for the tower to
        // disappear.
        sell = this.m_142416_(RkdUi.button(Component.m_237119_(),
                px + pw - 128, btnY + 22, 120, 18, b -> {
            TdInput.action(TdNet.Kind.SELL, towerId, 0, "");
            this.m_7379_();
        }));
        // Reads the tower at click time and asks for the next targeting mode, wrapping the last
        // mode back to index 0.
        target = this.m_142416_(RkdUi.button(Component.m_237119_(),
                px + 8, btnY + 22, 170, 18, b -> {
            TdNet.TowerInfo now = info();
            if (now != null) TdInput.action(TdNet.Kind.TARGET, towerId,
                    (now.targeting() + 1) % TdGame.Targeting.values().length, "");
        }));
        this.m_142416_(RkdUi.button(Component.m_237115_("td.rkdcommand.shop.tab.towers"),
                px + 182, btnY + 22, 80, 18,
                b -> this.f_96541_.m_91152_(new TdShopScreen(1))));

        // Insert-into-tower list, shown in the right-hand column.
        int rx = px + pw - 150, ry = py + 40;
        // Items are stacked 16px apart from py + 40; a click inserts the item into this tower and
        // clears any item queued from the shop.
        for (ShopItem it : ShopItem.values()) {
            if (it.type == ShopItem.Type.CONSUMABLE) continue;
            Button b = this.m_142416_(RkdUi.button(Component.m_237119_(), rx, ry, 142, 14,
                    bb -> {
                        TdInput.action(TdNet.Kind.USE_ITEM, towerId, 0, it.id());
                        TdShopScreen.pendingItem = null;
                    }));
            insert.add(new Object[]{it, b});
            ry += 16;
        }
        // Fills labels at once so buttons are not blank until the first tick.
        refresh();
    }

    void refresh() {
        TdNet.TowerInfo t = info();
        if (t == null) { this.m_7379_(); return; }
        TdData.TowerDef def = TdData.builtin().tower(t.type());
        boolean needBranch = def.branchLevel(t.level() + 1);
        // && binds tighter than ||, so this rebuilds when branch buttons are needed but absent, or
        // the single button is needed but absent; upgrade is nulled so a branch layout keeps no
        // old reference.
        if (needBranch && branchButtons.isEmpty()
                || !needBranch && upgrade == null) {
            this.m_169413_();
            upgrade = null;
            this.m_7856_();
            return;
        }
        if (upgrade != null) {
            if (t.level() < def.maxLevel()) {
                int c = TdClientState.cost(def, t.level() + 1);
                upgrade.m_93666_(Component.m_237110_("td.rkdcommand.screen.upgrade", c));
                // Enabled only when current gold covers the next level's cost; at max level it
                // shows the max label and stays disabled.
                upgrade.f_93623_ = TdClientState.gold() >= c;
            } else {
                upgrade.m_93666_(Component.m_237115_("td.rkdcommand.hud.max"));
                upgrade.f_93623_ = false;
            }
        }
        for (int i = 0; i < branchButtons.size(); i++) {
            TdData.Level L = def.branches[i];
            int c = TdClientState.cost(def, t.level() + 1, i);
            // Label is the branch name followed by " ◆" and that branch's cost for the next level.
            branchButtons.get(i).m_93666_(Component
                    .m_237115_("td.rkdcommand.branch." + L.name)
                    .m_130946_(" \u25c6" + c));
            branchButtons.get(i).f_93623_ = TdClientState.gold() >= c;
        }
        sell.m_93666_(Component.m_237110_("td.rkdcommand.screen.sell", t.refund()));
        target.m_93666_(Component.m_237110_("td.rkdcommand.screen.target",
                Component.m_237115_("td.rkdcommand.targeting."
                        + TdGame.Targeting.values()[t.targeting()].name().toLowerCase(java.util.Locale.ROOT))));
        // Hidden when the tower's kind at its current level and branch is AURA.
        target.f_93624_ = def.kindAt(t.level(), t.branch()) != TdData.Kind.AURA;

        // Integer division gives one socket per two levels: levels 1 and 2 give 1, level 3 gives
        // 2, level 0 gives 0.
        int sockets = (t.level() + 1) / 2;
        int used = t.crystal(0) + t.crystal(1) + t.crystal(2);
        for (Object[] o : insert) {
            ShopItem it = (ShopItem) o[0];
            Button b = (Button) o[1];
            int have = TdShopScreen.bag(it);
            b.f_93624_ = have > 0;
            b.m_93666_(Component.m_237110_("td.rkdcommand.shop.insert",
                    Component.m_237115_("td.rkdcommand.item." + it.id()))
                    .m_130946_(" (" + have + ")"));
            // A module is enabled unless it is already the installed one; other items need a free
            // socket.
            b.f_93623_ = it.type == ShopItem.Type.MODULE
                    ? !it.id().equals(t.module()) : used < sockets;
            // Completes an insert queued from the shop once it becomes possible, clearing the
            // queue so the next tick does not send it again.
            if (it == TdShopScreen.pendingItem && b.f_93623_ && have > 0) {
                TdInput.action(TdNet.Kind.USE_ITEM, towerId, 0, it.id());
                TdShopScreen.pendingItem = null;
            }
        }
    }

    /**
     * Ticking re-runs refresh so labels and enabled states follow gold and tower updates.
     */
    @Override public void m_86600_() { refresh(); }
    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        TdNet.TowerInfo t = info();
        if (t == null) return;
        TdData.TowerDef def = TdData.builtin().tower(t.type());
        RkdUi.card(g, px, py, pw, ph, Component.m_237115_("td.rkdcommand.tower." + def.id));

        Component gold = Component.m_237113_("\u25c6 " + TdClientState.gold());
        // Right-aligns the gold amount 8px inside the panel edge using its rendered width.
        g.m_280614_(this.f_96547_, gold, px + pw - 8 - this.f_96547_.m_92852_(gold), py + 6, 0xFFFFD34D, false);

        g.m_280480_(TdHud.icon(def.icon), px + 8, py + 20);

        // Stat panel for the current level.
        List<Component> lines = TdInfo.tower(def, t.level(), t.branch(), false);
        // Text wraps to pw - 190, leaving the right column free, and stops 60px above the bottom
        // so it cannot reach the record line or buttons; the first line gets the brighter color.
        int y = py + 22, maxW = pw - 190;
        for (int i = 0; i < lines.size() && y < py + ph - 60; i++) {
            for (FormattedCharSequence ln : this.f_96547_.m_92923_(lines.get(i), maxW)) {
                if (y >= py + ph - 60) break;
                g.m_280649_(this.f_96547_, ln, px + 28, y,
                        i == 0 ? 0xFFE6F1F0 : 0xFF8FA5A3, false);
                y += 10;
            }
        }

        // Sockets + module.
        int sx = px + pw - 150, sy = py + 22;
        int sockets = (t.level() + 1) / 2;
        g.m_280614_(this.f_96547_, Component.m_237115_("td.rkdcommand.screen.sockets"),
                sx, sy, 0xFF2EC4B6, false);
        int cx = sx + this.f_96547_.m_92852_(Component.m_237115_("td.rkdcommand.screen.sockets")) + 4;
        int drawn = 0;
        // Colors for crystal types 0 to 2, given without alpha, which is OR-ed in when drawing.
        int[] cc = {0xFF5A52, 0x8FE8FF, 0xFFD34D};
        // Filled 7px squares on a 9px pitch, one per crystal grouped by type, then hollow squares
        // up to the socket count.
        for (int c = 0; c < 3; c++)
            for (int i = 0; i < t.crystal(c); i++, drawn++)
                g.m_280509_(cx + drawn * 9, sy, cx + drawn * 9 + 7, sy + 7, 0xFF000000 | cc[c]);
        for (; drawn < sockets; drawn++) {
            g.m_280509_(cx + drawn * 9, sy, cx + drawn * 9 + 7, sy + 7, 0xFF3A4A4C);
            g.m_280509_(cx + drawn * 9 + 1, sy + 1, cx + drawn * 9 + 6, sy + 6, 0xFF101819);
        }
        if (t.module() != null && !t.module().isEmpty())
            g.m_280614_(this.f_96547_, Component.m_237115_("td.rkdcommand.item." + t.module()),
                    sx, sy + 9, 0xFFC9A6FF, false);

        g.m_280614_(this.f_96547_, Component.m_237110_("td.rkdcommand.screen.record",
                t.kills(), t.damage()), px + 8, py + ph - 58, 0xFF8FA5A3, false);

        // Widgets are drawn before tooltips so tooltips stay on top.
        super.m_88315_(g, mx, my, pt);
        for (int i = 0; i < branchButtons.size(); i++)
            if (branchButtons.get(i).m_274382_())
                RkdUi.tooltip(g, TdInfo.tower(def, t.level() + 1, i, true), mx, my);
        if (upgrade != null && upgrade.m_274382_() && t.level() < def.maxLevel())
            RkdUi.tooltip(g, TdInfo.tower(def, t.level() + 1, t.branch(), true), mx, my);
        for (Object[] o : insert) {
            Button b = (Button) o[1];
            if (b.f_93624_ && b.m_274382_())
                RkdUi.tooltip(g, TdInfo.item((ShopItem) o[0],
                        TdClientState.hud == null ? 0 : TdClientState.hud.wave()), mx, my);
        }
    }

    /** Values from 100 up and near-whole values show without decimals; others keep one decimal. */
    static String fmt(double v) {
        // E.g. 150.3 gives "150", 12.97 gives "13", and 12.4 gives "12.4"; Locale.ROOT keeps a dot
        // as decimal mark.
        return (v >= 100 || Math.abs(v - Math.round(v)) < 0.05)
                ? String.valueOf(Math.round(v))
                : String.format(java.util.Locale.ROOT, "%.1f", v);
    }
}
