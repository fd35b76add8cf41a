/*
 * Runs a timed rhythm round on the client, where the notes from Minigames.rhythmNotes(seed) are
 * beat offsets in milliseconds measured from when the screen was built. SPACE, J, F or a left
 * click each call press. press sends every press time to the server at once and also keeps it in a
 * list. The local hit judging only drives the feedback text, the sounds and the counters. Once the
 * RHYTHM duration has passed, m_86600_ sends all press times as one MinigameResult and calls
 * m_7379_ 2.5 seconds later, while m_88315_ scrolls the notes toward a fixed hit line.
 */
package de.peldedor.command.battle.client;

import de.peldedor.command.battle.BattleNet;
import de.peldedor.command.sim.battle.Minigames;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

/** Rhythm mini-game: press SPACE, J or F (or click) in time with the scrolling notes. */
public class RhythmScreen extends Screen {
    private static final int BG = 0xE0101C22;
    private static final int ACCENT = 0xFF4DD0E1;
    private final int session;
    private final int[] notes;   // beat offsets in ms
    /**
     * Set when the screen object is built, so every value from now() counts from construction, in
     * the same time base as notes.
     */
    private final long start = System.currentTimeMillis();
    private final List<Integer> presses = new ArrayList<>();
    private boolean sent;
    private long sentAt;
    private String feedback = "";
    private long feedbackAt;
    /**
     * These counters are display only: combo counts consecutive local hits and drops to zero on
     * any miss.
     */
    private int combo, perfect, good, miss;
    /**
     * Runs parallel to notes and marks notes already judged, so a second press near the same note
     * can't score it twice.
     */
    private final boolean[] hit;

    public RhythmScreen(int session, long seed) {
        super(Component.m_237115_("screen.rkdcommand.rhythm"));
        this.session = session;
        this.notes = Minigames.rhythmNotes(seed);
        this.hit = new boolean[notes.length];
    }

    int now() { return (int) (System.currentTimeMillis() - start); }

    /**
     * Ignored once results are sent. The raw time reaches the server before any local judging, so
     * a press is reported even when it counts as a miss here.
     */
    void press() {
        if (sent) return;
        int t = now();
        presses.add(t);
        BattleNet.toServer(new BattleNet.Press(session, t));
        // judge closest un-hit note
        int best = -1, bd = Integer.MAX_VALUE;
        for (int i = 0; i < notes.length; i++) {
            if (hit[i]) continue;
            int d = Math.abs(notes[i] - t);
            if (d < bd) { bd = d; best = i; }
        }
        var mc = Minecraft.m_91087_();
        // With a note at 1000 ms, a press at 1060 (distance 60) is perfect and one at 1120 (120)
        // is good. A press at 1200 (200), or one made after every note is hit, is a miss: it marks
        // no note and resets combo.
        if (best >= 0 && bd <= 150) {
            hit[best] = true;
            combo++;
            if (bd <= 70) { perfect++; feedback = "§b" + Component.m_237115_("screen.rkdcommand.rhythm.perfect").getString(); }
            else { good++; feedback = "§a" + Component.m_237115_("screen.rkdcommand.rhythm.good").getString(); }
            // Pitch rises 0.02 per combo step, capped at 20, so combo 5 gives 1.5 and combo 20 or
            // more gives 1.8.
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11669_, 1.4f + 0.02f * Math.min(combo, 20), 0.35f));
        } else {
            combo = 0; miss++;
            feedback = "§c" + Component.m_237115_("screen.rkdcommand.rhythm.miss").getString();
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12446_, 0.8f, 0.4f));
        }
        // Starts the 500 ms window in which m_88315_ shows the feedback text.
        feedbackAt = System.currentTimeMillis();
    }

    @Override
    public void m_86600_() {
        // The sent flag makes this fire only once. The second array is empty because this game
        // reports only press times.
        if (!sent && now() >= Minigames.Type.RHYTHM.durationMs) {
            sent = true; sentAt = System.currentTimeMillis();
            BattleNet.toServer(new BattleNet.MinigameResult(session, presses.stream().mapToInt(Integer::intValue).toArray(), new int[0]));
        }
        // Keeps the sent hint on screen for 2.5 s after the result goes out, then calls m_7379_.
        if (sent && System.currentTimeMillis() - sentAt > 2500) m_7379_();
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_J || key == GLFW.GLFW_KEY_F) { press(); return true; }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) { press(); return true; }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        // The panel is 420 wide, or the screen width minus 40 if that is smaller, and it is
        // centred.
        int w = Math.min(420, f_96543_ - 40), h = 150;
        int x0 = (f_96543_ - w) / 2, y0 = (f_96544_ - h) / 2;
        g.m_280509_(x0, y0, x0 + w, y0 + h, BG);
        g.m_280637_(x0, y0, w, h, 0xFF2A3A40);

        g.m_280614_(f_96547_, f_96539_, x0 + 10, y0 + 8, ACCENT, false);
        int t = now();
        // Rounds the remaining time up to whole seconds: 1500 ms left gives (1500+999)/1000 = 2.
        // Once time is past the end, the result floors at 0.
        String left = Math.max(0, (Minigames.Type.RHYTHM.durationMs - t + 999) / 1000) + " s";
        g.m_280056_(f_96547_, left, x0 + w - f_96547_.m_92895_(left) - 10, y0 + 8, 0xFFFFFFFF, false);

        // lane
        int laneY = y0 + 60, hitX = x0 + 70;
        g.m_280509_(x0 + 10, laneY - 14, x0 + w - 10, laneY + 14, 0xFF1C2B31);
        g.m_280509_(hitX - 2, laneY - 18, hitX + 2, laneY + 18, 0xFFFFD54F);

        // Draws the icon at double size just left of the hit line. The paired pose-stack calls
        // keep the translate and scale out of later drawing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(hitX - 40, laneY - 16, 0);
        g.m_280168_().m_85841_(2f, 2f, 1f);
        g.m_280480_(new ItemStack(Items.f_42146_), 0, 0);
        g.m_280168_().m_85849_();

        // At 0.18 px per ms, a note 1000 ms ahead sits 180 px right of the hit line, and a note
        // due now sits on it.
        double pxPerMs = 0.18; // notes travel from the right towards the hit line
        for (int i = 0; i < notes.length; i++) {
            int dx = (int) ((notes[i] - t) * pxPerMs);
            int nx = hitX + dx;
            // Skips notes more than 30 px (about 167 ms) past the hit line, and notes beyond the
            // lane's right end.
            if (nx < hitX - 30 || nx > x0 + w - 16) continue;
            // Hit notes get one colour. Unhit notes more than 150 ms late, which are outside the
            // judging window and can no longer score, get another.
            int c = hit[i] ? 0x5066BB6A : (notes[i] - t < -150) ? 0x80EF5350 : 0xFFE0E6E8;
            g.m_280509_(nx - 4, laneY - 9, nx + 4, laneY + 9, c);
        }

        if (!feedback.isEmpty() && System.currentTimeMillis() - feedbackAt < 500)
            g.m_280137_(f_96547_, feedback, hitX, laneY - 32, 0xFFFFFFFF);

        g.m_280056_(f_96547_, Component.m_237110_("screen.rkdcommand.rhythm.stats", perfect, good, miss, combo).getString(),
            x0 + 10, y0 + h - 34, 0xFFB0BEC5, false);
        // Shows the sent text after submission, the ready text during the first 2000 ms, and the
        // help text otherwise.
        g.m_280056_(f_96547_, Component.m_237115_(sent ? "screen.rkdcommand.minigame.sent"
            : t < 2000 ? "screen.rkdcommand.rhythm.ready" : "screen.rkdcommand.rhythm.help").getString(),
            x0 + 10, y0 + h - 18, 0xFF90A4AE, false);
        super.m_88315_(g, mx, my, pt);
    }
}
