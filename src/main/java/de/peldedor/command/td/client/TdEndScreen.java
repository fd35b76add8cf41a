/*
 * Shows the result of a finished session: a won or lost title, difficulty, waves, lives, kills
 * over leaks, gold earned, time, an optional MVP tower and one row per player. Layout is computed
 * in init from the player count and reused on each render. One button just closes the screen so
 * the player can keep looking, the other sends a leave action through TdInput and then closes.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.client.RkdUi;
import de.peldedor.command.td.mc.TdNet;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Scoreboard shown when a session is won or lost. */
public class TdEndScreen extends Screen {
    private final TdNet.End e;
    private int px, py;
    static final int W = 280;
    private int h;

    public TdEndScreen(TdNet.End e) {
        super(Component.m_237115_(e.won() ? "td.rkdcommand.msg.won" : "td.rkdcommand.msg.lost"));
        this.e = e;
    }

    @Override
    protected void m_7856_() {
        // The panel grows 11 per player, so 3 players give a height of 193.
        this.h = 160 + e.players().size() * 11;
        this.px = (this.f_96543_ - W) / 2;
        this.py = (this.f_96544_ - h) / 2;
        // The look button only closes the screen; the session is left as it is.
        m_142416_(RkdUi.button(
                Component.m_237115_("td.rkdcommand.screen.look"), px + 10, py + h - 26, 120, 20, b -> m_7379_()));
        m_142416_(RkdUi.button(
                Component.m_237115_("td.rkdcommand.screen.leave"), px + W - 130, py + h - 26, 120, 20, b -> {
                    // The leave request goes out before the screen closes.
                    TdInput.action(TdNet.Kind.LEAVE, 0, 0, "");
                    m_7379_();
                }));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        TdScreens.panel(g, px, py, W, h);
        Component t = Component.m_237115_(e.won() ? "td.rkdcommand.msg.won" : "td.rkdcommand.msg.lost");
        g.m_280168_().m_85836_();
        // The title is drawn at double size and centred by translating to the panel middle and
        // then offsetting by half its width in the scaled space.
        g.m_280168_().m_252880_(px + W / 2f, py + 10, 0);
        g.m_280168_().m_85841_(2, 2, 1);
        g.m_280614_(f_96547_, t, -f_96547_.m_92852_(t) / 2, 0, e.won() ? 0xFFFFD34D : 0xFFFF5A52, false);
        g.m_280168_().m_85849_();

        int y = py + 34;
        // A total of 0 shows the wave alone, such as 12; otherwise it reads 12/30.
        String waves = e.total() == 0 ? "" + e.wave() : e.wave() + "/" + e.total();
        line(g, Component.m_237115_("td.rkdcommand.end.difficulty"),
                Component.m_237115_("td.rkdcommand.difficulty." + e.difficulty()), y); y += 11;
        line(g, Component.m_237115_("td.rkdcommand.end.waves"), Component.m_237113_(waves), y); y += 11;
        line(g, Component.m_237115_("td.rkdcommand.end.lives"), Component.m_237113_(String.valueOf(e.lives())), y); y += 11;
        line(g, Component.m_237115_("td.rkdcommand.end.kills"), Component.m_237113_(e.kills() + " / " + e.leaks()), y); y += 11;
        line(g, Component.m_237115_("td.rkdcommand.end.gold"), Component.m_237113_("◆ " + e.earned()), y); y += 11;
        // Seconds are multiplied by 20 because TdHud.time expects ticks.
        line(g, Component.m_237115_("td.rkdcommand.end.time"), Component.m_237113_(TdHud.time(e.seconds() * 20)), y); y += 11;
        // The MVP row shares the 14 pixel step below; without an MVP that space is left blank.
        if (!e.mvpType().isEmpty()) {
            line(g, Component.m_237115_("td.rkdcommand.end.mvp"),
                    Component.m_237115_("td.rkdcommand.tower." + e.mvpType())
                            .m_130946_(" " + e.mvpLevel() + " · " + e.mvpDamage()), y);
        }
        y += 14;
        for (var p : e.players()) {
            g.m_280056_(f_96547_, p.name(), px + 14, y, 0xFFE6F1F0, false);
            // Each player row puts the name on the left and kills, built and damage right-aligned.
            String s = Component.m_237110_("td.rkdcommand.end.player", p.kills(), p.built(), p.damage()).getString();
            g.m_280056_(f_96547_, s, px + W - 14 - f_96547_.m_92895_(s), y, 0xFF8FA5A3, false);
            y += 11;
        }
        super.m_88315_(g, mx, my, partial);
    }

    private void line(GuiGraphics g, Component k, Component v, int y) {
        // Labels are left-aligned and values right-aligned, both 14 pixels in from the panel
        // edges.
        g.m_280614_(f_96547_, k, px + 14, y, 0xFF8FA5A3, false);
        g.m_280614_(f_96547_, v, px + W - 14 - f_96547_.m_92852_(v), y, 0xFFE6F1F0, false);
    }

    @Override
    public boolean m_7043_() { return false; }
}
