/*
 * Runs a timed sorting round: Minigames.sortItems(seed) gives, for each item in turn, the index of
 * its correct bin. The player answers the current item with keys 1 to 4, by clicking a bin, or by
 * dragging the item onto a bin. Each accepted answer appends the chosen bin and its time, flashes
 * the panel and plays a sound. finish sends both lists as one MinigameResult, either when every
 * item is answered or when the SORT duration runs out with a partial list. m_7856_ must set the
 * panel origin before the hit tests and drawing, which all go through binRect.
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

/** Sort mini-game: drag (or key-answer) items into the correct material bin. */
public class SortScreen extends Screen {
    private static final int BG = 0xE0101C22;
    private static final int ACCENT = 0xFF4DD0E1;
    /** Items in bin order. */
    static final ItemStack[] ITEMS = {
        new ItemStack(Items.f_42413_), new ItemStack(Items.f_151050_),
        new ItemStack(Items.f_151053_), new ItemStack(Items.f_42415_)};
    /**
     * Translation-key suffixes in the same order as ITEMS, so index k names bin k, which key k+1
     * selects.
     */
    static final String[] BINS = {"coal", "iron", "gold", "diamond"};

    private final int session;
    /**
     * Holds each item's correct bin index, 0 to 3. The same value also picks the icon from ITEMS.
     */
    private final int[] items;
    private final long start = System.currentTimeMillis();
    /**
     * bins and times grow together, one entry per accepted answer, so bins.size() is always the
     * index of the current item.
     */
    private final List<Integer> bins = new ArrayList<>();
    private final List<Integer> times = new ArrayList<>();
    /**
     * True only between a left press on the current item and the next left release.
     */
    private boolean dragging;
    private boolean sent;
    private long sentAt, flashAt;
    private boolean flashOk;
    /**
     * w and h are fixed. x0 and y0 stay 0 until m_7856_ centres the panel.
     */
    private int x0, y0, w = 340, h = 190;

    public SortScreen(int session, long seed) {
        super(Component.m_237115_("screen.rkdcommand.sort"));
        this.session = session;
        this.items = Minigames.sortItems(seed);
    }

    int now() { return (int) (System.currentTimeMillis() - start); }

    @Override
    protected void m_7856_() {
        // Recomputes the centred origin from the screen size. binRect, the click tests and drawing
        // all read it.
        x0 = (f_96543_ - w) / 2; y0 = (f_96544_ - h) / 2;
    }

    /**
     * Returns {x, y, width, height} for bin k. With w = 340, the four bins span 4*70+3*10 = 310,
     * leaving a margin of 15. Bin k starts at x0+15+80k, at y0+120, and is 46 high.
     */
    int[] binRect(int k) {
        int bw = 70, gap = 10;
        int tot = 4 * bw + 3 * gap;
        int bx = x0 + (w - tot) / 2 + k * (bw + gap);
        return new int[]{bx, y0 + h - 70, bw, 46};
    }

    void answer(int bin) {
        // Does nothing after submission or after the last item is answered, so extra input can't
        // grow the lists past items.length.
        if (sent || bins.size() >= items.length) return;
        int t = now();
        // Drops an answer within 120 ms of the previous one: answers at 1000 and 1100 ms keep only
        // the first. The first answer is never debounced.
        if (!times.isEmpty() && t - times.get(times.size() - 1) < 120) return; // tiny debounce
        // Compares the choice with the correct bin of the current item, which is at index
        // bins.size() before the append.
        flashOk = (items[bins.size()] == bin);
        flashAt = System.currentTimeMillis();
        bins.add(bin); times.add(t);
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
            flashOk ? SoundEvents.f_11871_ : SoundEvents.f_12507_, flashOk ? 1.2f : 1.0f, 0.4f));
        // The last answer submits at once, without waiting for the timer.
        if (bins.size() >= items.length) finish();
    }

    void finish() {
        // Guarded so that the timer path and the last-answer path can't both send.
        if (sent) return;
        sent = true; sentAt = System.currentTimeMillis();
        BattleNet.toServer(new BattleNet.MinigameResult(session,
            bins.stream().mapToInt(Integer::intValue).toArray(),
            times.stream().mapToInt(Integer::intValue).toArray()));
    }

    @Override
    public void m_86600_() {
        // On timeout, sends whatever was answered so far, which may be fewer entries than items or
        // none.
        if (!sent && now() >= Minigames.Type.SORT.durationMs) finish();
        if (sent && System.currentTimeMillis() - sentAt > 2500) m_7379_();
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // GLFW key codes 1 to 4 are consecutive, so key 1 maps to bin 0 and key 4 to bin 3.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_4) { answer(key - GLFW.GLFW_KEY_1); return true; }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int cx = x0 + w / 2, cy = y0 + 62;
        // A left press within 24 px of the current item's centre starts a drag and takes priority
        // over the bin test. Any other left press that lands in a bin answers directly.
        if (button == 0 && Math.abs(mx - cx) < 24 && Math.abs(my - cy) < 24) { dragging = true; return true; }
        if (button == 0) {
            for (int k = 0; k < 4; k++) { int[] r = binRect(k);
                if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) { answer(k); return true; } }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Releasing a drag answers only if the pointer is inside a bin. A drop anywhere else just
        // ends the drag, and the release is consumed either way.
        if (button == 0 && dragging) {
            dragging = false;
            for (int k = 0; k < 4; k++) { int[] r = binRect(k);
                if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) { answer(k); break; } }
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        g.m_280509_(x0, y0, x0 + w, y0 + h, BG);
        g.m_280637_(x0, y0, w, h, 0xFF2A3A40);

        g.m_280614_(f_96547_, f_96539_, x0 + 10, y0 + 8, ACCENT, false);
        int t = now();
        String left = Math.max(0, (Minigames.Type.SORT.durationMs - t + 999) / 1000) + " s";
        g.m_280056_(f_96547_, left, x0 + w - f_96547_.m_92895_(left) - 10, y0 + 8, 0xFFFFFFFF, false);
        int done = bins.size(), correct = 0;
        // Counts answers that match their item's correct bin, for the progress line only.
        for (int i = 0; i < done; i++) if (bins.get(i) == items[i]) correct++;
        g.m_280056_(f_96547_, Component.m_237110_("screen.rkdcommand.sort.progress", done, items.length, correct).getString(),
            x0 + 10, y0 + 22, 0xFFB0BEC5, false);

        // current item + lookahead
        int cy = y0 + 62;
        g.m_280509_(x0 + 10, cy - 14, x0 + w - 10, cy + 14, 0xFF1C2B31);
        // Previews up to four upcoming items and stops early when fewer remain.
        for (int k = 1; k <= 4 && done + k < items.length; k++)
            g.m_280480_(ITEMS[items[done + k]], x0 + w / 2 + 20 + k * 22, cy - 8);
        if (done < items.length && !sent) {
            // While dragging, the item follows the pointer. The -16 offset centres the double-size
            // 32 px icon, and z 200 lifts it above the lane.
            int ix = dragging ? mx - 16 : x0 + w / 2 - 16, iy = dragging ? my - 16 : cy - 16;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(ix, iy, 200);
            g.m_280168_().m_85841_(2f, 2f, 1f);
            g.m_280480_(ITEMS[items[done]], 0, 0);
            g.m_280168_().m_85849_();
        }

        for (int k = 0; k < 4; k++) {
            int[] r = binRect(k);
            boolean hover = mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
            g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFF2E4A52 : 0xFF223238);
            g.m_280637_(r[0], r[1], r[2], r[3], ACCENT);
            g.m_280480_(ITEMS[k], r[0] + r[2] / 2 - 8, r[1] + 6);
            // The label's leading number is the key that selects this bin.
            String label = (k + 1) + " " + Component.m_237115_("screen.rkdcommand.sort." + BINS[k]).getString();
            g.m_280137_(f_96547_, label, r[0] + r[2] / 2, r[1] + 30, 0xFFE0E6E8);
        }
        // Frames the panel for 300 ms after each answer, coloured by whether that answer was
        // right.
        if (System.currentTimeMillis() - flashAt < 300)
            g.m_280637_(x0 + 2, y0 + 2, w - 4, h - 4, flashOk ? 0xFF66BB6A : 0xFFEF5350);

        g.m_280056_(f_96547_, Component.m_237115_(sent ? "screen.rkdcommand.minigame.sent" : "screen.rkdcommand.sort.help").getString(),
            x0 + 10, y0 + h - 16, 0xFF90A4AE, false);
        super.m_88315_(g, mx, my, pt);
    }
}
