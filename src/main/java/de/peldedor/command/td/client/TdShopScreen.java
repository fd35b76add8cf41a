/*
 * Builds a panel centred on the screen, with five tab buttons, and fills it with the controls of
 * the chosen tab. Every button press only sends an action through TdInput, and the screen reads
 * the results back from TdClientState. Init creates the widgets and registers two kinds of hooks:
 * refreshers and tooltip entries. Refreshers run every tick and update button labels and active
 * flags from the current gold, HUD and shop data. Each tooltip entry is a rectangle plus a
 * supplier of lines, checked against the mouse after the widgets are drawn. Switching tab, or a
 * changed relic offer, clears all widgets and runs init again; each render method repeats the
 * geometry of its init method so the text lines up with the buttons.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.client.RkdUi;
import de.peldedor.command.td.Ability;
import de.peldedor.command.td.PowerUp;
import de.peldedor.command.td.ShopItem;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.mc.TdNet;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Tabbed menu for wave control, tower research, power-ups, items and the relic draft.
 */
public class TdShopScreen extends Screen {
    /**
     * Tab index kept across screen instances, so the no-argument constructor reopens the tab last
     * chosen.
     */
    public static int lastTab;
    /**
     * Index into TABS; 0 to 3 select the wave, towers, power-ups and items layouts in both init
     * and render, and any other value selects relics.
     */
    private int tab;
    /**
     * Panel rectangle computed in init from the screen size; all widget and text positions are
     * offsets from it.
     */
    private int px, py, pw, ph;
    /**
     * Tooltip entries: element 0 is an int[] of x, y, width and height, and element 1 is a
     * supplier of the tooltip lines, so the text is built on hover and reflects the current state.
     */
    private final java.util.List<Object[]> tips = new java.util.ArrayList<>();
    /**
     * Label and active-state updaters filled by init and run every tick; init clears them so a
     * rebuild keeps no updaters for removed buttons.
     */
    private final java.util.List<Runnable> refreshers = new java.util.ArrayList<>();
    /** Number of tips added by init; later ones are added per frame. */
    private int initTips;

    /**
     * Order must match the tab indices of the switch statements; each name also forms the
     * translation keys of its tab button and of the bottom hint.
     */
    static final String[] TABS = {"wave", "towers", "powerups", "items", "relics"};
    /** An item picked from the bag, waiting for a tower to drop it on. */
    public static ShopItem pendingItem;

    public TdShopScreen() {
        this(lastTab);
    }

    public TdShopScreen(int tab) {
        super(Component.m_237115_("td.rkdcommand.screen.menu"));
        this.tab = tab;
    }

    // -- server actions ----------------------------------------------

    static void act(TdNet.Kind kind, int value, int extra, String id) {
        // Every button in this screen acts through this one method; nothing changes here directly,
        // and the labels follow later when the refreshers read TdClientState.
        TdInput.action(kind, value, extra, id);
    }

    @Override
    protected void m_7856_() {
        // The panel is at most 470 by 276 and keeps a 6-pixel margin on each side of smaller
        // screens; for a 400-wide screen, pw is 388 and px is (400 - 388) / 2 = 6.
        pw = Math.min(470, f_96543_ - 12);
        ph = Math.min(276, f_96544_ - 12);
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;
        // Init runs again on every rebuild, so the old updaters and tooltips must go before new
        // ones are added.
        refreshers.clear();
        tips.clear();

        // Tabs share the width inside 8-pixel margins; with pw 470 each slot is (470 - 16) / 5 =
        // 90 pixels, and each button is 86 wide to leave a gap.
        int tw = (pw - 16) / TABS.length;
        for (int i = 0; i < TABS.length; i++) {
            int tabIndex = i;
            var b = this.m_142416_(RkdUi.button(
                    Component.m_237115_("td.rkdcommand.shop.tab." + TABS[i]),
                    px + 8 + i * tw, py + 22, tw - 4, 16,
                    x -> {
                        tab = tabIndex;
                        TdShopScreen.lastTab = tabIndex;
                        // The new tab needs a wholly different widget set, so the screen is
                        // cleared and built again.
                        rebuild();
                    }));
            // Highlights the selected tab only when RkdUi returns its flat button type.
            if (b instanceof RkdUi.Flat f && i == tab) f.accent = 0xFFFFD34D;
        }

        // Tab content starts 44 pixels below the panel top, under the 16-pixel tab row at py + 22.
        int y = py + 44;
        switch (tab) {
            case 0 -> initWave(y);
            case 1 -> initTowers(y);
            case 2 -> initPowerUps(y);
            case 3 -> initItems(y);
            default -> initRelics(y);
        }

        // Done and lexicon buttons sit bottom-right on every tab and are added after the tab
        // content.
        this.m_142416_(RkdUi.button(Component.m_237115_("gui.done"),
                px + pw - 76, py + ph - 22, 68, 16, b -> m_7379_()));
        this.m_142416_(RkdUi.button(Component.m_237115_("td.rkdcommand.lexicon.open"),
                px + pw - 166, py + ph - 22, 86, 16,
                b -> f_96541_.m_91152_(new TdLexiconScreen(this))));
        // Entries in tips up to this count stay until the next rebuild; render removes only the
        // ones after them.
        initTips = tips.size();
    }

    private void rebuild() {
        // Removes all widgets before init adds new ones; otherwise the buttons of the previous tab
        // would stay under the new layout.
        this.m_169413_();
        this.m_7856_();
    }

    private Button btn(Component text, int x, int y, int w, int h,
                       Button.OnPress p, Runnable enable) {
        // Adds the button to the screen; an optional enable updater is registered with the
        // refreshers and runs each tick with the others.
        Button b = this.m_142416_(RkdUi.button(text, x, y, w, h, p));
        if (enable != null) refreshers.add(enable);
        return b;
    }

    // -- wave tab ----------------------------------------------------

    private void initWave(int y) {
        var h = TdClientState.hud;
        // Created without text; the refresher below supplies its label and active state on the
        // next tick, as for the other buttons of this tab.
        Button next = btn(Component.m_237119_(), px + 8, y + 70, 220, 18, b -> {
            act(TdNet.Kind.NEXT_WAVE, 0, 0, "");
            m_7379_();
        }, null);
        refreshers.add(() -> {
            var hh = TdClientState.hud;
            if (hh == null) return;
            // Shows the bonus for calling the wave early when the HUD reports one, and otherwise
            // the plain next-wave label.
            next.m_93666_(hh.bonus() > 0
                    ? Component.m_237110_("td.rkdcommand.screen.next_bonus", hh.bonus())
                    : Component.m_237115_("td.rkdcommand.screen.next"));
            // Only allowed while the timer is non-negative, the phase is 0 and waves remain; a
            // total of 0 means endless, so 10/10 disables the button but 10/∞ does not.
            next.f_93623_ = hh.timer() >= 0 && hh.phase() == 0
                    && (hh.total() == 0 || hh.wave() < hh.total());
        });

        Button auto = btn(Component.m_237119_(), px + 232, y + 70, 110, 18,
                b -> act(TdNet.Kind.AUTO, 0, 0, ""), null);
        refreshers.add(() -> {
            if (TdClientState.hud != null)
                auto.m_93666_(Component.m_237115_(TdClientState.hud.auto()
                        ? "td.rkdcommand.screen.auto_on" : "td.rkdcommand.screen.auto_off"));
        });

        int ay = y + 96;
        // One button per ability, placed 170 pixels apart in enum order; the ordinal also indexes
        // the HUD cooldown array.
        for (var a : Ability.values()) {
            Button b = btn(Component.m_237119_(), px + 8 + a.ordinal() * 170, ay, 166, 18,
                    x -> { act(TdNet.Kind.ABILITY, -1, -1, a.id()); m_7379_(); }, null);
            refreshers.add(() -> {
                // Without HUD data the cooldown counts as 0, so the button stays enabled with no
                // time shown.
                int cd = TdClientState.hud == null ? 0 : TdClientState.hud.cooldowns()[a.ordinal()];
                b.m_93666_(Component.m_237115_("td.rkdcommand.ability." + a.id())
                        .m_130946_(cd > 0 ? " (" + TdHud.time(cd) + ")" : ""));
                b.f_93623_ = cd <= 0;
            });
            // The tooltip rectangle matches the button, and the supplier reads the cooldown again
            // on hover.
            tips.add(new Object[]{new int[]{px + 8 + a.ordinal() * 170, ay, 166, 18},
                    (Supplier<java.util.List<Component>>) () -> TdInfo.ability(a,
                            TdClientState.hud == null ? 0 : TdClientState.hud.cooldowns()[a.ordinal()])});
        }

        int by = ay + 26;
        // Pause, map and leave have fixed labels and no refresher; map replaces this screen with
        // the map screen.
        btn(Component.m_237115_("td.rkdcommand.screen.pause"), px + 8, by, 100, 18,
                b -> act(TdNet.Kind.PAUSE, 0, 0, ""), null);
        btn(Component.m_237115_("td.rkdcommand.screen.map"), px + 112, by, 100, 18,
                b -> f_96541_.m_91152_(new TdMapScreen()), null);
        btn(Component.m_237115_("td.rkdcommand.screen.leave"), px + 216, by, 110, 18,
                b -> { act(TdNet.Kind.LEAVE, 0, 0, ""); m_7379_(); }, null);
    }

    // -- towers tab (research track) ---------------------------------

    private void initTowers(int y) {
        var sh = TdClientState.shop;
        // Towers come from the built-in set named by the current rules, or from "classic" while no
        // rules are known.
        java.util.List<TdData.TowerDef> list = TdData.builtin().towers(
                TdClientState.rules == null ? "classic" : TdClientState.rules.towerSet);
        // Row height is the free height divided by the tower count, clamped to 20..24; with ph 276
        // and 8 towers, (276 - 82) / 8 = 24, and with 12 towers, 16 is raised to 20. The max(1,
        // ...) keeps an empty list from dividing by zero.
        int row = Math.max(20, Math.min(24, (ph - 82) / Math.max(1, list.size())));

        for (int i = 0; i < list.size(); i++) {
            TdData.TowerDef d = list.get(i);
            // renderTowers starts its rows 12 pixels lower, under the track headers; the +12 on
            // the button y below matches that offset.
            int ry = y + i * row;
            // The three research tracks as plain cost buttons; shift-click sells back.
            for (int k = 0; k < 3; k++) {
                final int track = k;
                // The three 88-wide buttons sit in 92-pixel slots aligned to the right: track 0
                // starts 284 pixels left of the panel's right edge, and track 2 starts 100 pixels
                // left of it.
                int bx = px + pw - 8 - (3 - k) * 92;
                // Buttons shrink with small rows: a 20-pixel row gives 16-pixel buttons.
                int h = Math.min(18, row - 4);
                Button b = btn(Component.m_237119_(), bx, ry + 12 + 2, 88, h,
                        x -> act(m_96638_() ? TdNet.Kind.SELL_RESEARCH : TdNet.Kind.RESEARCH, track, 0, d.id),
                        null);
                refreshers.add(() -> {
                    int lvl = research(d.id, track);
                    // At three levels the track is complete; the button shows the full mark and is
                    // enabled only while shift is held, for selling.
                    if (lvl >= 3) {
                        b.m_93666_(Component.m_237113_("●●● ✔"));
                        b.f_93623_ = m_96638_();
                    } else {
                        int price = researchPrice(d, lvl);
                        b.m_93666_(Component.m_237113_("●".repeat(lvl) + "○".repeat(3 - lvl)
                                + "  ◆" + price));
                        // With shift held, the button is enabled only if a level is owned;
                        // otherwise only if the gold covers the price of the next level.
                        b.f_93623_ = m_96638_() ? lvl > 0 : TdClientState.gold() >= price;
                    }
                });
                // The tooltip names the track and the tower. Track 2 uses a description per tower
                // role, the other tracks share one text, and the level is shown out of 3.
                tips.add(new Object[]{new int[]{bx, ry + 14, 88, 18},
                        (Supplier<java.util.List<Component>>) () -> java.util.List.of(
                                Component.m_237115_("td.rkdcommand.research." + track)
                                        .m_130946_(": ").m_7220_(Component.m_237115_("td.rkdcommand.tower." + d.id)),
                                Component.m_237115_(
                                        "td.rkdcommand.research." + track + ".desc."
                                                + (track == 2 ? d.role : "all")),
                                Component.m_237110_("td.rkdcommand.info.research_level",
                                        research(d.id, track), 3),
                                Component.m_237115_("td.rkdcommand.info.sellback_shift"))});
            }

            // The tower tooltip covers the left of the row and ends 292 pixels from the right
            // edge, left of the research buttons that start at 284.
            int tw = pw - 300;
            tips.add(new Object[]{new int[]{px + 8, ry + 12, tw, row - 2},
                    (Supplier<java.util.List<Component>>) () -> TdInfo.tower(d, 0, -1, true)});
        }
    }

    // -- power tab ---------------------------------------------------

    private void initPowerUps(int y) {
        PowerUp[] all = PowerUp.values();
        // Two columns with an 8-pixel gap; for pw 470, col is (470 - 24) / 2 = 223, and the second
        // column starts at px + 239.
        int col = (pw - 24) / 2;
        // Rounds up, so 7 power-ups need 4 rows.
        int rows = (all.length + 1) / 2;
        // Row height is clamped to 18..30; renderPowerUps repeats this geometry so names sit
        // beside their buttons.
        int row = Math.max(18, Math.min(30, (ph - 74) / rows));
        for (int i = 0; i < all.length; i++) {
            PowerUp p = all[i];
            // Even indices go to the left column and odd ones to the right, filling row by row.
            int bx = px + 8 + (i % 2) * (col + 8);
            int by = y + (i / 2) * row;
            Button b = btn(Component.m_237119_(), bx + col - 64, by + 1, 62, Math.min(16, row - 2),
                    x -> act(m_96638_() ? TdNet.Kind.SELL_POWERUP : TdNet.Kind.POWERUP, 0, 0, p.id()),
                    null);
            refreshers.add(() -> {
                int lvl = level(p);
                if (m_96638_()) {
                    // In sell mode the label shows half the price of the current level, or 0 when
                    // no level is owned.
                    b.m_93666_(Component.m_237113_("↩ " + (lvl > 0 ? p.price(lvl) / 2 : 0)));
                    b.f_93623_ = lvl > 0;
                } else if (lvl >= p.max) {
                    b.m_93666_(Component.m_237115_("td.rkdcommand.hud.max"));
                    b.f_93623_ = false;
                } else {
                    // price(lvl + 1) is the cost of the next level, and the button is enabled when
                    // the gold covers it.
                    b.m_93666_(Component.m_237113_("◆ " + p.price(lvl + 1)));
                    b.f_93623_ = TdClientState.gold() >= p.price(lvl + 1);
                }
            });
            tips.add(new Object[]{new int[]{bx, by, col, row - 2},
                    (Supplier<java.util.List<Component>>) () -> TdInfo.powerUp(p, level(p))});
        }
    }

    // -- items tab ---------------------------------------------------

    private void initItems(int y) {
        ShopItem[] all = ShopItem.values();
        int col = (pw - 24) / 2;
        int rows = (all.length + 1) / 2;
        int row = Math.max(18, Math.min(30, (ph - 74) / rows));
        for (int i = 0; i < all.length; i++) {
            ShopItem it = all[i];
            int bx = px + 8 + (i % 2) * (col + 8);
            int by = y + (i / 2) * row;
            // The buy button sits 112 pixels in from the cell's right edge and the use/sell button
            // 56 pixels in; each is 54 wide.
            Button buy = btn(Component.m_237119_(), bx + col - 112, by + 1, 54, Math.min(16, row - 2),
                    x -> act(TdNet.Kind.BUY_ITEM, 0, 0, it.id()), null);
            // Shift sells; consumables are used at once, other items wait for a
            // tower to be picked.
            Button use = btn(Component.m_237119_(), bx + col - 56, by + 1, 54, Math.min(16, row - 2),
                    x -> {
                        if (m_96638_()) act(TdNet.Kind.SELL_ITEM, 0, 0, it.id());
                        else if (it.type == ShopItem.Type.CONSUMABLE) {
                            // Unlike the branch below, this branch leaves the menu open after the
                            // request.
                            act(TdNet.Kind.USE_ITEM, -1, 0, it.id());
                        } else {
                            // The static field outlives this screen, so the chosen item remains
                            // set after the menu closes while a tower is picked.
                            pendingItem = it;
                            m_7379_();
                            // The message is shown only when a local player exists.
                            if (f_96541_.f_91074_ != null)
                                f_96541_.f_91074_.m_5661_(
                                        Component.m_237115_("td.rkdcommand.msg.item_pick_tower"), true);
                        }
                    }, null);
            refreshers.add(() -> {
                int wave = TdClientState.hud == null ? 0 : TdClientState.hud.wave();
                // Item prices depend on the current wave, which counts as 0 without HUD data, so
                // the label is refreshed every tick.
                buy.m_93666_(Component.m_237113_("◆ " + it.price(wave)));
                buy.f_93623_ = TdClientState.gold() >= it.price(wave);
                int n = bag(it);
                use.m_93666_(Component.m_237115_(m_96638_() ? "td.rkdcommand.shop.sell"
                        : "td.rkdcommand.shop.use").m_130946_(" (" + n + ")"));
                // Both using and selling need at least one in the bag, so a count of 0 disables
                // the button whether or not shift is held.
                use.f_93623_ = n > 0;
            });
            // The tooltip covers the cell width minus 116 pixels, stopping left of the buy button
            // at 112.
            tips.add(new Object[]{new int[]{bx, by, col - 116, row - 2},
                    (Supplier<java.util.List<Component>>) () -> TdInfo.item(it,
                            TdClientState.hud == null ? 0 : TdClientState.hud.wave())});
        }
    }

    // -- relics tab --------------------------------------------------

    private void initRelics(int y) {
        var sh = TdClientState.shop;
        // Without shop data, the relic tab shows only the tab row and the bottom buttons.
        if (sh == null) return;
        int cards = sh.offer().size();
        if (cards > 0) {
            // Cards share the width but are capped at 140 pixels; with pw 470 and 3 cards, 446 / 3
            // - 6 = 142 is capped to 140, and with 5 cards each is 83.
            int cw = Math.min(140, (pw - 24) / cards - 6);
            for (int i = 0; i < cards; i++) {
                final int idx = i;
                // Cards step by their width plus a 6-pixel gap; renderRelics uses the same
                // formula, so each pick button lands inside its drawn card.
                int cx = px + 12 + i * (cw + 6);
                btn(Component.m_237115_("td.rkdcommand.shop.pick"),
                        cx + 6, y + 92, cw - 12, 16,
                        b -> act(TdNet.Kind.RELIC_PICK, idx, 0, ""), null);
                var r = TdData.builtin().relics.get(sh.offer().get(i));
                // A relic id missing from the built-in data gets a pick button but no tooltip, and
                // renderRelics draws no card for it.
                if (r != null) {
                    tips.add(new Object[]{new int[]{cx, y, cw, 90},
                            (Supplier<java.util.List<Component>>) () -> TdInfo.relic(r)});
                }
            }
            // The reroll price is fixed into the label here; a new price changes the state
            // compared in the tick method, which rebuilds the tab with a new label.
            btn(Component.m_237110_("td.rkdcommand.shop.reroll", sh.rerollPrice()),
                    px + 12, y + 114, 160, 16,
                    b -> act(TdNet.Kind.RELIC_REROLL, 0, 0, ""), null);
        }
    }

    // -- helpers -----------------------------------------------------

    static int level(PowerUp p) {
        var h = TdClientState.hud;
        // Returns 0 without HUD data, or when the power-up's ordinal lies past the end of the HUD
        // array.
        return h == null || h.powerups().length <= p.ordinal() ? 0 : h.powerups()[p.ordinal()];
    }

    static int bag(ShopItem it) {
        var sh = TdClientState.shop;
        // Same rule for the item bag: no shop data, or an index past the array end, counts as an
        // empty slot.
        return sh == null || sh.bag().length <= it.ordinal() ? 0 : sh.bag()[it.ordinal()];
    }

    static int research(String tower, int track) {
        var s = TdClientState.shop;
        if (s == null) return 0;
        // Research levels are stored flat, three per tower, in the order of the towers list; the
        // tower at index 2, track 1 reads entry 2 * 3 + 1 = 7. A tower not in the list counts as
        // 0.
        int i = s.towers().indexOf(tower);
        return i < 0 ? 0 : s.research()[i * 3 + track];
    }

    /** Price of the next research step, rounded to a multiple of 5. */
    static int researchPrice(TdData.TowerDef def, int level) {
        // The base is 60 plus 15 percent of the sum of all level costs, multiplied by 1.8 for each
        // research level already bought.
        int total = 0;
        for (int lv = 1; lv <= def.maxLevel(); lv++) total += def.level(lv).cost;
        // For a cost total of 400, the base is 60 + 60 = 120. Level 0 costs 120; level 1 gives 216
        // / 5 = 43.2, rounded to 43, so 215; level 2 gives 388.8 / 5 = 77.76, rounded to 78, so
        // 390.
        return (int) (Math.round((60.0 + total * 0.15) * Math.pow(1.8, level) / 5.0) * 5L);
    }

    @Override
    public void m_86600_() {
        // Runs every updater, so labels and active states follow gold, cooldowns and the shift key
        // without a rebuild.
        for (Runnable r : refreshers) r.run();
        // Rebuild the relic cards when the offer changes.
        // Every shop packet brings a new offer list, so the list itself can be kept for comparing.
        Object state = tab != 4 || TdClientState.shop == null ? null
                : java.util.List.of(TdClientState.shop.offer(), TdClientState.shop.rerollPrice());
        // The state is null on other tabs, and also on the relics tab without shop data, so
        // nothing is rebuilt then. shownState starts null in each new screen, so the first tick on
        // the relics tab rebuilds once; after that, only a changed offer or reroll price rebuilds.
        if (state != null && !state.equals(shownState)) {
            shownState = state;
            rebuild();
        }
    }

    /** Offered relic ids and reroll price the relic cards were last built for. */
    private Object shownState;
    // -- render ------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Drop the tips added while rendering the previous frame.
        tips.subList(initTips, tips.size()).clear();
        // The background and panel card are drawn first; the widgets come later, in the super
        // call, so they sit on top of the card.
        m_280273_(g);
        RkdUi.card(g, px, py, pw, ph, Component.m_237115_("td.rkdcommand.screen.menu"));

        // Gold is always visible, whatever the tab.
        Component gold = Component.m_237113_("◆ " + TdClientState.gold());
        // Right-aligned 8 pixels in from the panel edge by subtracting the text width.
        g.m_280614_(f_96547_, gold, px + pw - 8 - f_96547_.m_92852_(gold), py + 6, 0xFFFFD34D, false);

        // Same switch as init, so each tab draws the text for the widgets it created.
        int y = py + 44;
        switch (tab) {
            case 0 -> renderWave(g, y, mx, my);
            case 1 -> renderTowers(g, y);
            case 2 -> renderPowerUps(g, y);
            case 3 -> renderItems(g, y);
            default -> renderRelics(g, y);
        }

        // Short tab hint beside the buttons.
        g.m_280056_(f_96547_, f_96547_.m_92834_(
                        Component.m_237115_("td.rkdcommand.shop.hint." + TABS[tab]).getString(), pw - 190),
                px + 8, py + ph - 18, 0xFF8FA5A3, false);

        // Widgets are drawn after the tab text and before the tooltips, so the tooltips cover the
        // buttons.
        super.m_88315_(g, mx, my, pt);
        // Every entry whose rectangle holds the mouse draws its tooltip; the suppliers run only on
        // hover.
        for (Object[] t : tips) {
            int[] r = (int[]) t[0];
            if (RkdUi.in(mx, my, r[0], r[1], r[2], r[3]))
                RkdUi.tooltip(g, ((Supplier<java.util.List<Component>>) t[1]).get(), mx, my);
        }
        // The creep tooltip found by renderWave in this frame is drawn last.
        if (waveTip != null) RkdUi.tooltip(g, waveTip, mx, my);
    }

    /**
     * Creep tooltip for the token under the mouse, or null when the last wave render found none.
     */
    private java.util.List<Component> waveTip;

    private void renderWave(GuiGraphics g, int y, int mx, int my) {
        // Cleared each frame, so the tooltip goes away once the mouse leaves the tokens.
        waveTip = null;
        var h = TdClientState.hud;
        if (h == null) return;
        RkdUi.panel(g, px + 8, y, pw - 16, 62);
        // A total of 0 marks an endless game, shown as wave/∞.
        String waves = h.total() == 0 ? h.wave() + "/∞" : h.wave() + "/" + h.total();
        g.m_280614_(f_96547_, Component.m_237110_("td.rkdcommand.hud.wave", waves),
                px + 14, y + 4, 0xFFE6F1F0, false);
        g.m_280056_(f_96547_, "♥ " + h.lives() + "/" + h.maxLives(), px + 120, y + 4, 0xFF6CE58A, false);
        g.m_280614_(f_96547_, Component.m_237110_("td.rkdcommand.hud.income", h.interest(), h.waveGold()),
                px + 200, y + 4, 0xFF8FA5A3, false);

        g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.hud.next"), px + 14, y + 22, 0xFF8FA5A3, false);
        int ix = px + 70;
        // nextCreeps and nextCounts are read in step: entry i of the counts belongs to creep id i.
        for (int i = 0; i < h.nextCreeps().size(); i++) {
            TdData.CreepDef d = TdData.builtin().creeps.get(h.nextCreeps().get(i));
            // Creep ids missing from the built-in data are skipped and take no space.
            if (d == null) continue;
            g.m_280480_(TdHud.icon(d.icon), ix, y + 18);
            String n = "×" + h.nextCounts().get(i);
            g.m_280056_(f_96547_, n, ix + 18, y + 22, d.boss ? 0xFFFF5A52 : 0xFFE6F1F0, false);
            // Hovering a creep token shows its info for the next wave.
            if (RkdUi.in(mx, my, ix, y + 18, 18 + f_96547_.m_92895_(n), 16)) {
                // Info is built for wave + 1, the wave these tokens preview.
                waveTip = TdInfo.creep(d, h.wave() + 1);
            }
            // Each token advances by its icon, its text width and a gap, so a longer count takes
            // more room.
            ix += 24 + f_96547_.m_92895_(n);
        }
        if (h.nextBoss())
            g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.hud.boss"), ix + 6, y + 22, 0xFFFF5A52, false);
        g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.shop.creep_hover"), px + 14, y + 44, 0xFF8FA5A3, false);
    }

    private void renderTowers(GuiGraphics g, int y) {
        java.util.List<TdData.TowerDef> list = TdData.builtin().towers(
                TdClientState.rules == null ? "classic" : TdClientState.rules.towerSet);
        // Same row height as initTowers, so the drawn rows line up with the research buttons.
        int row = Math.max(20, Math.min(24, (ph - 82) / Math.max(1, list.size())));
        // Column headers for the three research tracks.
        for (int k = 0; k < 3; k++) {
            Component hd = Component.m_237115_("td.rkdcommand.research." + k);
            // Centres each header over its 88-wide button column: the column start plus 44, minus
            // half the text width.
            int cx = px + pw - 8 - (3 - k) * 92 + 44 - f_96547_.m_92852_(hd) / 2;
            g.m_280614_(f_96547_, hd, cx, y + 1, 0xFF2EC4B6, false);
        }
        // Rows start below the headers; initTowers adds the same 12 pixels to its button
        // positions.
        y += 12;
        for (int i = 0; i < list.size(); i++) {
            TdData.TowerDef d = list.get(i);
            int ry = y + i * row;
            g.m_280509_(px + 8, ry, px + pw - 8, ry + row - 2, 0xA0121A1C);
            g.m_280480_(TdHud.icon(d.icon), px + 10, ry + (row - 18) / 2);
            g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.tower." + d.id),
                    px + 30, ry + 3, 0xFFE6F1F0, false);
            // The subtitle shows the tower role and the level-1 cost from TdClientState.cost.
            g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.role." + d.role)
                            .m_130946_(" · ◆" + TdClientState.cost(d, 1)),
                    px + 30, ry + 12, 0xFF8FA5A3, false);
        }
    }

    private void renderPowerUps(GuiGraphics g, int y) {
        PowerUp[] all = PowerUp.values();
        int col = (pw - 24) / 2;
        int rows = (all.length + 1) / 2;
        int row = Math.max(18, Math.min(30, (ph - 74) / rows));
        for (int i = 0; i < all.length; i++) {
            PowerUp p = all[i];
            int bx = px + 8 + (i % 2) * (col + 8);
            int by = y + (i / 2) * row;
            g.m_280509_(bx, by, bx + col, by + row - 2, 0xA0121A1C);
            g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.powerup." + p.id())
                            .m_130946_(" " + level(p) + "/" + p.max),
                    bx + 4, by + (row - 8) / 2 - 1, level(p) > 0 ? 0xFFC9A6FF : 0xFFE6F1F0, false);
        }
    }

    private void renderItems(GuiGraphics g, int y) {
        ShopItem[] all = ShopItem.values();
        int col = (pw - 24) / 2;
        int rows = (all.length + 1) / 2;
        int row = Math.max(18, Math.min(30, (ph - 74) / rows));
        for (int i = 0; i < all.length; i++) {
            ShopItem it = all[i];
            int bx = px + 8 + (i % 2) * (col + 8);
            int by = y + (i / 2) * row;
            g.m_280509_(bx, by, bx + col, by + row - 2, 0xA0121A1C);
            g.m_280480_(TdHud.icon(it.icon), bx + 2, by + (row - 18) / 2);
            // The name is trimmed to col - 140 pixels; starting 22 pixels in, it ends at col -
            // 118, left of the buy button at col - 112.
            g.m_280056_(f_96547_, f_96547_.m_92834_(
                            Component.m_237115_("td.rkdcommand.item." + it.id()).getString(), col - 140),
                    bx + 22, by + (row - 8) / 2 - 1, 0xFFE6F1F0, false);
        }
        // Active item buffs, if any.
        var s = TdClientState.shop;
        // The buff line appears only while either value is positive, just above the bottom button
        // row.
        if (s != null && (s.overdrive() > 0 || s.goldBoost() > 0)) {
            g.m_280614_(f_96547_, Component.m_237110_("td.rkdcommand.shop.buffs",
                            Math.round(s.overdrive()), Math.round(s.goldBoost())),
                    px + 8, py + ph - 32, 0xFFFFD34D, false);
        }
    }

    private void renderRelics(GuiGraphics g, int y) {
        var sh = TdClientState.shop;
        if (sh == null) return;
        int cards = sh.offer().size();
        if (cards > 0) {
            g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.shop.choose_relic"),
                    px + 12, y - 2, 0xFFC9A6FF, false);
            // Same card geometry as initRelics, so the pick buttons fall inside the cards.
            int cw = Math.min(140, (pw - 24) / cards - 6);
            for (int i = 0; i < cards; i++) {
                int cx = px + 12 + i * (cw + 6);
                var r = TdData.builtin().relics.get(sh.offer().get(i));
                // An unknown id leaves an empty slot, and the next card keeps its position.
                if (r == null) continue;
                // Rarity picks the colour of the top strip and of the name; any other rarity gets
                // the plain text colour.
                int col = switch (r.rarity) {
                    case "rare" -> 0xFF55FFFF;
                    case "epic" -> 0xFFFF55FF;
                    case "legendary" -> 0xFFFFAA00;
                    default -> 0xFFE6F1F0;
                };
                g.m_280509_(cx, y + 10, cx + cw, y + 90, 0xF0141F22);
                g.m_280509_(cx, y + 10, cx + cw, y + 11, col);
                g.m_280480_(TdHud.icon(r.icon), cx + cw / 2 - 8, y + 16);
                int ty = y + 38;
                // The name wraps to the card width minus 8, at 10 pixels per line, and the
                // description continues directly below it.
                for (var line : f_96547_.m_92923_(Component.m_237115_("td.rkdcommand.relic." + r.id), cw - 8)) {
                    g.m_280649_(f_96547_, line, cx + 4, ty, col, false);
                    ty += 10;
                }
                // The third line of the relic info is shown under the name.
                for (var line : f_96547_.m_92923_(TdInfo.relic(r).get(2), cw - 8)) {
                    // Needs TdInfo.relic to return at least three lines for every relic shown
                    // here.
                    g.m_280649_(f_96547_, line, cx + 4, ty, 0xFF8FA5A3, false);
                    ty += 10;
                }
            }
        }

        // Owned relics, each with a tooltip.
        int oy = cards > 0 ? y + 136 : y;
        // With an offer, the owned relics start below the reroll button, which ends at y + 130;
        // without one, they move up to the top of the tab.
        g.m_280614_(f_96547_, Component.m_237110_("td.rkdcommand.shop.owned_relics",
                sh.relics().size()), px + 12, oy, 0xFF2EC4B6, false);
        int ix = px + 12;
        for (String id : sh.relics()) {
            var r = TdData.builtin().relics.get(id);
            if (r == null) continue;
            g.m_280480_(TdHud.icon(r.icon), ix, oy + 12);
            int fx = ix;
            // These tooltips are added during render, which is why render first drops every entry
            // after initTips; without that, the list would grow each frame.
            tips.add(new Object[]{new int[]{fx, oy + 12, 16, 16},
                    (Supplier<java.util.List<Component>>) () -> TdInfo.relic(r)});
            ix += 20;
        }
        // Without an offer, an explanation line sits below the owned relics.
        if (cards == 0)
            g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.shop.relic_info"),
                    px + 12, oy + 34, 0xFF8FA5A3, false);
    }

    @Override
    public boolean m_7043_() {
        return false; // the game keeps running while the menu is open
    }
}
