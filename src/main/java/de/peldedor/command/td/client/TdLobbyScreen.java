/*
 * A lobby window that collects settings before a run starts. The difficulty, gold, auto-start and
 * map buttons write straight into the shared `rules`. The wave count, size, theme and nearby
 * choices stay in screen fields until start. Start copies the wave count, sets width and length
 * from a size table that depends on the layout, sends the encoded rules with theme and nearby to
 * the server, then closes the screen.
 */
package de.peldedor.command.td.client;

import de.peldedor.command.td.TdData;
import de.peldedor.command.td.TdField;
import de.peldedor.command.td.TdRules;
import de.peldedor.command.td.mc.TdNet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Pre-run lobby: all lobby settings in one window. */
public class TdLobbyScreen extends Screen {
    private final TdRules rules;
    private int px, py;
    /**
     * A fixed 320x210 panel centred in the window, with two columns of buttons.
     */
    static final int W = 320, H = 210;

    private String theme = "auto";
    private boolean nearby = false;
    private int size = 0;
    private int waves;

    public TdLobbyScreen(TdRules rules) {
        super(Component.m_237115_("td.rkdcommand.screen.lobby"));
        this.rules = rules;
        this.waves = rules.waves;
    }

    @Override
    protected void m_7856_() {
        px = (f_96543_ - W) / 2;
        py = (f_96544_ - H) / 2;
        // Each column gets bw = 146 px, with the right column starting just past the middle.
        int x0 = px + 10, x1 = px + W / 2 + 4, bw = W / 2 - 14;
        int y = py + 26;
        m_142416_(CycleButton.m_168894_((TdRules.Difficulty d) ->
                        Component.m_237115_("td.rkdcommand.difficulty." + d.id()))
                .m_168961_(TdRules.Difficulty.values()).m_168948_(rules.difficulty)
                .m_168936_(x0, y, bw, 20, Component.m_237115_("td.rkdcommand.lobby.difficulty"),
                        (b, v) -> {
                            // A difficulty change applies its preset to the rules and resets the
                            // wave count to the preset's value. It then rebuilds so every button
                            // re-reads its start value from the rules and fields.
                            rules.applyPreset(v);
                            waves = v.waves;
                            rebuild();
                        }));
        // 0 is displayed as ∞ and is the last option in the cycle.
        m_142416_(CycleButton.m_168894_((Integer v) -> Component.m_237113_(v == 0 ? "\u221e" : String.valueOf(v)))
                .m_232502_(List.of(10, 20, 30, 40, 50, 60, 80, 0)).m_168948_(waves)
                .m_168936_(x1, y, bw, 20, Component.m_237115_("td.rkdcommand.lobby.waves"),
                        (b, v) -> waves = v));
        y += 24;
        m_142416_(CycleButton.m_168894_((TdRules.GoldMode m) ->
                        Component.m_237115_("td.rkdcommand.gold." + m.name().toLowerCase()))
                .m_168961_(TdRules.GoldMode.values()).m_168948_(rules.goldMode)
                .m_168936_(x0, y, bw, 20, Component.m_237115_("td.rkdcommand.lobby.gold"),
                        (b, v) -> rules.goldMode = v));
        m_142416_(CycleButton.m_168916_(rules.autoStart)
                .m_168936_(x1, y, bw, 20, Component.m_237115_("td.rkdcommand.lobby.auto"),
                        (b, v) -> rules.autoStart = v));
        y += 24;
        // Map options come from the built-in data's map keys, in the map's key order.
        m_142416_(CycleButton.m_168894_((String m) -> Component.m_237115_("td.rkdcommand.map." + m))
                .m_232502_(new ArrayList<>(TdData.builtin().maps.keySet()))
                .m_168948_(rules.map)
                .m_168936_(x0, y, bw, 20, Component.m_237115_("td.rkdcommand.lobby.layout"),
                        (b, v) -> rules.map = v));
        // The chosen value is an index 0–3 into the size table in start().
        m_142416_(CycleButton.m_168894_((Integer v) ->
                        Component.m_237115_("td.rkdcommand.lobby.size." + v))
                .m_232502_(List.of(0, 1, 2, 3)).m_168948_(size)
                .m_168936_(x1, y, bw, 20, Component.m_237115_("td.rkdcommand.lobby.size"),
                        (b, v) -> size = v));
        y += 24;
        m_142416_(CycleButton.m_168894_((String t) -> Component.m_237115_("theme.rkdcommand." + t))
                .m_232502_(List.of("auto", "temperate", "arid", "frozen", "volcanic", "alien"))
                .m_168948_(theme)
                .m_168936_(x0, y, bw, 20, Component.m_237115_("td.rkdcommand.lobby.theme"),
                        (b, v) -> theme = v));
        m_142416_(CycleButton.m_168916_(nearby)
                .m_168936_(x1, y, bw, 20, Component.m_237115_("td.rkdcommand.lobby.nearby"),
                        (b, v) -> nearby = v));
        m_142416_(Button.m_253074_(Component.m_237115_("td.rkdcommand.lobby.start"),
                        b -> start())
                .m_252987_(px + W / 2 - 80, py + H - 30, 160, 20).m_253136_());
    }

    private void rebuild() {
        m_169413_();
        m_7856_();
    }

    private void start() {
        // The wave count reaches the rules only here, so cycling waves alone changes nothing until
        // start.
        rules.waves = waves;
        // Co-op merge layouts use narrower maps
        int[][] sizes = {{0, 0}, {32, 48}, {40, 56}, {48, 64}};
        if (rules.layout() == TdField.Layout.COOP_MERGE)
            sizes = new int[][]{{0, 0}, {14, 30}, {16, 36}, {18, 42}};
        rules.width = sizes[size][0];
        rules.length = sizes[size][1];
        // autoStart is appended after the encoded rules as " auto=true" or " auto=false".
        String enc = rules.encode() + " auto=" + rules.autoStart;
        TdNet.toServer(new TdNet.Start(enc, theme, nearby));
        // The screen closes right after the start request is sent.
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        TdScreens.panel(g, px, py, W, H);
        TdScreens.title(g, f_96547_, Component.m_237115_("td.rkdcommand.screen.lobby"), px + W / 2, py + 8);
        // The difficulty description is wrapped to W-20 below the button rows, and it changes when
        // difficulty is cycled.
        int y = py + 128;
        for (FormattedCharSequence l : f_96547_.m_92923_(Component.m_237115_(
                "td.rkdcommand.lobby.desc." + rules.difficulty.id()), W - 20)) {
            g.m_280649_(f_96547_, l, px + 10, y, 0xFF8FA5A3, false);
            y += 10;
        }
        super.m_88315_(g, mx, my, partial);
    }
}
