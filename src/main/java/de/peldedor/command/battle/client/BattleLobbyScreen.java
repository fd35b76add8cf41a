/*
 * Collects battle settings through a grid of cycle buttons, where each button writes its choice
 * straight into a field of the screen. Start sends those fields to the server as one spec string
 * plus the chosen team. The same spec() output is drawn at the bottom as the equivalent chat
 * command, so the preview always matches what Start would send. Init builds the widgets from the
 * current field values and never resets them, so a re-init keeps the player's selections.
 */
package de.peldedor.command.battle.client;

import de.peldedor.command.battle.BattleNet;
import de.peldedor.command.sim.battle.BattleSettings;
import de.peldedor.command.sim.map.Terrain;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lobby before starting a battle: choose mode and settings, then start.
 */
public class BattleLobbyScreen extends Screen {

    private static final int BG = 0xE0101C22, ACCENT = 0xFF4DD0E1, TEXT = 0xFFB0BEC5;

    private BattleSettings.Mode mode = BattleSettings.Mode.TDM;
    /**
     * Score and time use -1 for auto and 0 for none, and any other value is the literal target;
     * team uses -1 for auto.
     */
    private int size = 384, teams = 2, score = -1;   // -1 auto / 0 none / else value
    private int time = -1, respawn = 5, team = -1;
    private boolean rts = true;
    private Terrain terrain = Terrain.CONTINENTAL;

    public BattleLobbyScreen() {
        super(Component.m_237115_("screen.rkdcommand.battle_lobby"));
    }

    static Component t(String key) {
        return Component.m_237115_("screen.rkdcommand.battle_lobby." + key);
    }

    @Override
    protected void m_7856_() {
        // Buttons are 180 wide in two columns 8 apart, and rows are 23 apart (20 high plus a 3
        // pixel gap).
        int w = 180, h = 20, gap = 23;
        // The left column ends 4 pixels left of centre and the right column starts at x + 188,
        // which is 4 pixels right of centre, so the pair is centred.
        int x = f_96543_ / 2 - w - 4, y = 40;
        List<AbstractWidget> cfg = new ArrayList<>();
        // Each builder starts at the field's current value and its callback writes the new choice
        // back, so spec() and the preview follow every click.
        cfg.add(CycleButton.m_168894_((BattleSettings.Mode m) ->
                        Component.m_237115_("battle.rkdcommand.mode." + m.id()))
                 .m_168961_(BattleSettings.Mode.values()).m_168948_(mode)
                 .m_168936_(0, 0, w, h, t("mode"),
                         (b, v) -> mode = v));
        cfg.add(CycleButton.m_168894_((Integer v) -> Component.m_237113_(v + "²"))
                 .m_168961_(256, 384, 512, 768).m_168948_(size)
                 .m_168936_(0, 0, w, h, t("size"), (b, v) -> size = v));
        cfg.add(CycleButton.m_168894_((Terrain tr) ->
                        Component.m_237115_("terrain.rkdcommand." + tr.id()))
                 .m_168961_(Terrain.values()).m_168948_(terrain)
                 .m_168936_(0, 0, w, h, t("terrain"), (b, v) -> terrain = v));
        cfg.add(CycleButton.m_168894_((Integer v) -> Component.m_237113_(String.valueOf(v)))
                 .m_168961_(2, 3, 4, 5, 6, 7, 8).m_168948_(teams)
                 .m_168936_(0, 0, w, h, t("teams"), (b, v) -> teams = v));
        // The order puts auto (-1) first and none (0) last, so cycling runs auto, then rising
        // targets, then none.
        cfg.add(CycleButton.m_168894_((Integer v) -> v < 0 ? t("auto")
                 : v == 0 ? t("none") : Component.m_237113_(String.valueOf(v)))
                 .m_168961_(-1, 10, 25, 50, 100, 200, 300, 500, 0).m_168948_(score)
                 .m_168936_(0, 0, w, h, t("score"), (b, v) -> score = v));
        cfg.add(CycleButton.m_168894_((Integer v) -> v < 0 ? t("auto")
                 : v == 0 ? t("none") : Component.m_237113_(v + " min"))
                 .m_168961_(-1, 5, 10, 15, 20, 30, 45, 0).m_168948_(time)
                 .m_168936_(0, 0, w, h, t("time"), (b, v) -> time = v));
        cfg.add(CycleButton.m_168894_((Integer v) -> Component.m_237113_(v + " s"))
                 .m_168961_(0, 3, 5, 10, 15).m_168948_(respawn)
                 .m_168936_(0, 0, w, h, t("respawn"), (b, v) -> respawn = v));
        cfg.add(CycleButton.m_168916_(rts)
                 .m_168936_(0, 0, w, h, t("rts"), (b, v) -> rts = v));
        // The team choices go up to 7 whatever the team count is; the Start handler resolves
        // choices that are out of range.
        cfg.add(CycleButton.m_168894_((Integer v) -> v < 0 ? t("auto")
                 : Component.m_237115_("team.rkdcommand." + v))
                 .m_168961_(-1, 0, 1, 2, 3, 4, 5, 6, 7).m_168948_(team)
                 .m_168936_(0, 0, w, h, t("team"), (b, v) -> team = v));
        // k % 2 picks the column and k / 2 the row; for example the ninth widget (k = 8) lands in
        // the left column at y = 40 + 4 * 23 = 132.
        for (int k = 0; k < cfg.size(); k++) {
            AbstractWidget b = cfg.get(k);
            b.m_252865_(x + (k % 2) * (w + 8));
            b.m_253211_(y + (k / 2) * gap);
            m_142416_(b);
        }
        // Rounding up covers an odd widget count; with nine widgets, 5 rows give by = 40 + 115 +
        // 16 = 171.
        int by = y + ((cfg.size() + 1) / 2) * gap + 16;
        m_142416_(Button.m_253074_(
                t("start").m_6881_().m_130938_(s -> s.m_178520_(0x4DD0E1)),
                b -> {
                    BattleNet.toServer(new BattleNet.StartBattle(spec(),
                            team >= teams ? -1 : team));
                    m_7379_();
                }).m_252987_(f_96543_ / 2 - 154, by, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"),
                b -> m_7379_()).m_252987_(f_96543_ / 2 + 4, by, 150, 20).m_253136_());
    }

    /** The spec string, also shown as the equivalent chat command. */
    String spec() {
        // Score and time are left out while set to auto, but none (0) is written as an explicit 0.
        StringBuilder sb = new StringBuilder();
        sb.append("mode=").append(mode.id()).append(" size=").append(size)
                .append(" teams=").append(teams).append(" terrain=").append(terrain.id());
        if (score >= 0) sb.append(" score=").append(score);
        if (time >= 0) sb.append(" time=").append(time);
        sb.append(" respawn=").append(respawn)
                .append(" rts=").append(rts || mode == BattleSettings.Mode.BASES);
        // Lowercasing in the root locale keeps enum ids and true/false independent of the player's
        // language settings.
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // The order matters: the background first, then the tinted panel, then the text, and the
        // widgets last through super so the buttons sit on top.
        m_280273_(g);
        g.m_280509_(0, 0, f_96543_, f_96544_, BG);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 14, ACCENT);
        g.m_280653_(f_96547_,
                Component.m_237115_("screen.rkdcommand.battle_lobby.mode_desc." + mode.id()),
                f_96543_ / 2, 27, TEXT);
        g.m_280653_(f_96547_, Component.m_237113_("/command battle start " + spec()),
                f_96543_ / 2, f_96544_ - 18, 0xFF607D8B);
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the lobby is open.
        return false;
    }
}
