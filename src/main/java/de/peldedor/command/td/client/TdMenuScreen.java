/*
 * Builds and draws a centred tower-defence menu panel. The panel has a buy button per power-up, a
 * button per ability, and next-wave, auto, pause, leave and done buttons. Each button sends a
 * TdNet action through TdInput. refresh reads the latest TdClientState.hud snapshot to relabel the
 * buttons and set the f_93623_ flag on each, and m_86600_ reruns it. Drawing adds level and
 * description text beside the buy buttons.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.td.Ability;
import de.peldedor.command.td.PowerUp;
import de.peldedor.command.td.mc.TdNet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Menu screen: power-up shop, ability buttons, wave control, pause and leave. */
public class TdMenuScreen extends Screen {

    /**
     * Panel size, shared by the button layout in m_7856_ and the drawing in m_88315_.
     */
    static final int W = 380;
    static final int H = 236;

    private int px;
    private int py;
    /**
     * Holds one button per enum constant, in values() order, so refresh can look them up by
     * ordinal.
     */
    private final List<Button> buy = new ArrayList<>();
    private final List<Button> abilities = new ArrayList<>();
    /**
     * Kept as fields so refresh can relabel them from HUD data.
     */
    private Button next;
    private Button auto;

    public TdMenuScreen() {
        super(Component.m_237115_("td.rkdcommand.screen.menu"));
    }

    @Override
    protected void m_7856_() {
        // Centres the W by H panel within f_96543_ by f_96544_.
        px = (f_96543_ - W) / 2;
        py = (f_96544_ - H) / 2;
        // Clearing first keeps stale buttons from earlier runs from sitting at the ordinal indexes
        // refresh reads.
        buy.clear();
        abilities.clear();

        // Rows start 30 below the panel top and step 22, matching the text rows drawn in m_88315_.
        int y = py + 30;
        for (PowerUp p : PowerUp.values()) {
            buy.add(m_142416_(Button.m_253074_(Component.m_237119_(),
                    b -> TdInput.action(TdNet.Kind.POWERUP, 0, 0, p.id()))
                    .m_252987_(px + W - 78, y, 68, 18).m_253136_()));
            y += 22;
        }
        y += 6;
        for (Ability a : Ability.values()) {
            // Buttons are 178 wide at a 182 stride, so ordinals 0 and 1 span px+10 to px+188 and
            // px+192 to px+370. This fits two inside the 380 panel with a 10 margin on each side.
            abilities.add(m_142416_(Button.m_253074_(Component.m_237119_(), b -> {
                TdInput.action(TdNet.Kind.ABILITY, -1, -1, a.id());
                m_7379_();
            }).m_252987_(px + 10 + a.ordinal() * 182, y, 178, 18).m_253136_()));
        }
        y += 26;
        next = m_142416_(Button.m_253074_(Component.m_237119_(), b -> {
            TdInput.action(TdNet.Kind.NEXT_WAVE, 0, 0, "");
            m_7379_();
        }).m_252987_(px + 10, y, 240, 20).m_253136_());
        auto = m_142416_(Button.m_253074_(Component.m_237119_(),
                b -> TdInput.action(TdNet.Kind.AUTO, 0, 0, "")).m_252987_(px + 256, y, 114, 20).m_253136_());
        y += 24;
        m_142416_(Button.m_253074_(Component.m_237115_("td.rkdcommand.screen.pause"),
                b -> TdInput.action(TdNet.Kind.PAUSE, 0, 0, "")).m_252987_(px + 10, y, 110, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("td.rkdcommand.screen.leave"),
                b -> {
                    TdInput.action(TdNet.Kind.LEAVE, 0, 0, "");
                    m_7379_();
                }).m_252987_(px + 126, y, 130, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"),
                b -> m_7379_()).m_252987_(px + W - 114, y, 104, 20).m_253136_());
        refresh();
    }

    void refresh() {
        TdNet.Hud hud = TdClientState.hud;
        // With no HUD snapshot yet, the labels from m_7856_ stay unchanged.
        if (hud == null) return;
        for (PowerUp p : PowerUp.values()) {
            int lvl = hud.powerups()[p.ordinal()];
            Button b = buy.get(p.ordinal());
            // At max level the button shows the max label and its f_93623_ is false. Below max it
            // shows the next level's price, and f_93623_ is true only if gold covers it, so 50
            // gold against a price of 60 gives false.
            if (lvl >= p.max) {
                b.m_93666_(Component.m_237115_("td.rkdcommand.hud.max"));
                b.f_93623_ = false;
            } else {
                int price = p.price(lvl + 1);
                b.m_93666_(Component.m_237113_("◆ " + price));
                b.f_93623_ = hud.gold() >= price;
            }
        }
        for (Ability a : Ability.values()) {
            int cd = hud.cooldowns()[a.ordinal()];
            Button b = abilities.get(a.ordinal());
            b.m_93666_(Component.m_237115_("td.rkdcommand.ability." + a.id())
                    .m_130946_(cd > 0 ? " (" + TdHud.time(cd) + ")" : ""));
            // f_93623_ is false while any cooldown remains, and the remaining time is appended to
            // the label.
            b.f_93623_ = cd <= 0;
        }
        next.m_93666_(hud.bonus() > 0
                ? Component.m_237110_("td.rkdcommand.screen.next_bonus", hud.bonus())
                : Component.m_237115_("td.rkdcommand.screen.next"));
        // A total of 0 skips the wave limit. With total 10 and wave 10 the flag is false even in
        // phase 0 with a non-negative timer.
        next.f_93623_ = hud.timer() >= 0 && hud.phase() == 0 && (hud.total() == 0 || hud.wave() < hud.total());
        auto.m_93666_(Component.m_237115_(hud.auto()
                ? "td.rkdcommand.screen.auto_on" : "td.rkdcommand.screen.auto_off"));
    }

    @Override
    public void m_86600_() {
        refresh();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        TdScreens.panel(g, px, py, W, H);
        TdScreens.title(g, f_96547_, Component.m_237115_("td.rkdcommand.screen.menu"), px + W / 2, py + 8);
        TdNet.Hud hud = TdClientState.hud;
        if (hud != null) {
            String gold = "◆ " + hud.gold();
            // Right-aligns the gold text so it ends 10 in from the panel's right edge.
            g.m_280056_(f_96547_, gold, px + W - 10 - f_96547_.m_92895_(gold), py + 8, 0xFFFFD34D, false);
        }
        g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.screen.powerups"), px + 10, py + 19,
                0xFF8FA5A3, false);
        int y = py + 30;
        for (PowerUp p : PowerUp.values()) {
            // With no HUD snapshot, levels show as 0.
            int lvl = hud == null ? 0 : hud.powerups()[p.ordinal()];
            g.m_280614_(f_96547_, Component.m_237115_("td.rkdcommand.powerup." + p.id())
                    .m_130946_(" " + lvl + "/" + p.max), px + 10, y + 1, 0xFFE6F1F0, false);
            // Passes per-level and current total percentages, so perLevel 0.05 at level 3 gives 5
            // and 15.
            g.m_280614_(f_96547_, Component.m_237110_("td.rkdcommand.powerup." + p.id() + ".desc",
                    Math.round(p.perLevel * 100.0), Math.round(p.perLevel * 100.0 * lvl)), px + 10, y + 10,
                    0xFF8FA5A3, false);
            y += 22;
        }
        // Called after the panel and text, so anything the superclass draws lands on top.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
