package de.peldedor.command.client;

import com.mojang.blaze3d.platform.NativeImage;

import de.peldedor.command.td.TdField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

// @formatter:off
/** Shared drawing helpers for the flat look: dark surfaces, cyan accent, and a
 *  self-drawn drop shadow. */
public final class RkdUi {
    private RkdUi() {}

    public static final int BG       = 0xE60B1416;
    public static final int BG2      = 0xF0121E21; // panel body (translucent)
    public static final int LINE     = 0xFF2EC4B6; // accent
    public static final int LINE_DIM = 0x602EC4B6;
    public static final int TEXT     = 0xFFE6F1F0;
    public static final int DIM      = 0xFF8FA5A3;
    public static final int GOLD     = 0xFFFFD34D;
    public static final int RED      = 0xFFFF5A52;
    public static final int GREEN    = 0xFF6CE58A;
    public static final int PURPLE   = 0xFFC9A6FF;
    public static final int BLUE     = 0xFF8FE8FF;

    // ── Cards & panels ──────────────────────────────────────────────────────

    /** Raised card with shadow, a cyan top accent and an optional header. */
    public static void card(GuiGraphics g, int x, int y, int w, int h, Component title) {
        // The shadow is drawn first and offset 3 px, so the body covers all of it except the right
        // and bottom strips.
        g.m_280509_(x + 3, y + 3, x + w + 3, y + h + 3, 0x50000000); // shadow
        g.m_280509_(x, y, x + w, y + h, BG);
        g.m_280509_(x, y, x + w, y + 1, LINE);          // crisp top edge
        g.m_280509_(x, y + h - 1, x + w, y + h, LINE_DIM);
        if (title != null) {
            Font f = Minecraft.m_91087_().f_91062_;
            g.m_280614_(f, title, x + 8, y + 6, LINE, false);
            g.m_280509_(x + 6, y + 17, x + w - 6, y + 18, LINE_DIM); // rule
        }
    }

    /** Flat panel (sidebars, sub-sections). */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, BG2);
        g.m_280509_(x, y, x + 1, y + h, LINE_DIM); // subtle left accent line
    }

    // ── Tooltip (wrapping, accent top line) ─────────────────────────────────

    public static void tooltip(GuiGraphics g, List<Component> lines, int mx, int my) {
        if (lines == null || lines.isEmpty()) return;
        Font f = Minecraft.m_91087_().f_91062_;
        int sw = g.m_280182_(), sh = g.m_280206_();
        int maxW = Math.min(260, sw - 20);
        // Pre-wrap so a long help text becomes several short lines instead of
        // one tooltip stretching across the whole screen.
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (Component c : lines) wrapped.addAll(f.m_92923_(c, maxW));
        int w = 0; for (FormattedCharSequence s : wrapped) w = Math.max(w, f.m_92724_(s));
        // Each line takes 10 px plus 6 px padding, so three wrapped lines give 36 px.
        int h = wrapped.size() * 10 + 6;
        int x = mx + 12, y = my - 4;
        // When the tooltip would run off the right edge, it flips to the left of the cursor.
        if (x + w + 10 > sw) x = mx - w - 16;
        if (y + h > sh - 4) y = sh - h - 4;
        // This clamp runs last, so on a screen too small for the tooltip, keeping the top-left
        // edge visible wins.
        x = Math.max(4, x); y = Math.max(4, y);

        g.m_280168_().m_85836_();
        // Lifted in z so the tooltip draws over everything else, and the push is undone by the pop
        // below.
        g.m_280168_().m_252880_(0, 0, 400);
        g.m_280509_(x - 4, y - 4, x + w + 4, y + h - 2, 0xF20A1214);   // body, no box
        g.m_280509_(x - 4, y - 4, x + w + 4, y - 3, LINE);             // accent top
        int yy = y;
        for (int i = 0; i < wrapped.size(); i++) {
            // Only the first wrapped line gets the accent colour, which acts as the title.
            g.m_280649_(f, wrapped.get(i), x, yy, i == 0 ? LINE : TEXT, false);
            yy += 10;
        }
        g.m_280168_().m_85849_();
    }

    // ── Hit testing ─────────────────────────────────────────────────────────

    public static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Right and bottom edges are exclusive, so two touching rectangles never both claim a
        // point.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    // ── Flat dark widget button ─────────────────────────────────────────────

    /** Flat button with scissor-safe centered text. Accent tints the bottom edge. */
    public static Button button(Component text, int x, int y, int w, int h, Button.OnPress press) {
        return new Flat(x, y, w, h, text, press);
    }

    public static final class Flat extends Button {
        public int accent = 0xFF2EC4B6; // normal line colour; set per button (e.g. red for delete)

        Flat(int x, int y, int w, int h, Component text, Button.OnPress press) {
            super(x, y, w, h, text, press, Button.f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            // Hover only counts while active, so inactive buttons never highlight.
            boolean hov = this.m_198029_() && this.f_93623_;
            int bg = !this.f_93623_ ? 0xC0151B1D : (hov ? 0xF0204A4A : 0xF0172A2D);
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_,
                    this.m_252907_() + this.f_93619_, bg);
            // bottom edge — the button's accent when active, faint white when inactive
            g.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1,
                    this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_,
                    this.f_93623_ ? accent : 0x40FFFFFF);

            Font f = Minecraft.m_91087_().f_91062_;
            int col = !this.f_93623_ ? 0xFF6A7778 : (hov ? 0xFFFFFFFF : TEXT);
            Component msg = this.m_6035_();
            int tw = f.m_92852_(msg);
            // 6 px leaves 3 px of padding on each side before clipping starts.
            if (tw > this.f_93618_ - 6) {
                // clip long labels to the button instead of painting over neighbours
                g.m_280588_(this.m_252754_() + 2, this.m_252907_(),
                        this.m_252754_() + this.f_93618_ - 2, this.m_252907_() + this.f_93619_);
                // Centring assumes 8 px glyphs, e.g. a 20 px button puts the text 6 px down.
                g.m_280614_(f, msg, this.m_252754_() + 3, this.m_252907_() + (this.f_93619_ - 8) / 2, col, false);
                // The clip is lifted right away so it cannot cut off later drawing.
                g.m_280618_();
            } else {
                g.m_280614_(f, msg, this.m_252754_() + (this.f_93618_ - tw) / 2,
                        this.m_252907_() + (this.f_93619_ - 8) / 2, col, false);
            }
        }
    }

    // ── Generated field render ──────────────────────────────────────────────

    /** Base colour per cell kind; kinds 2 and 3 are checkered. */
    public static int kindColor(byte k, int cx, int cy) {
        return switch (k) {
            case 1 -> 0xFFB89A62;
            // + binds tighter than &, so this is the parity of (cx + cy), which gives the
            // checkerboard.
            case 2 -> ((cx + cy & 1) == 0) ? 0xFF3E7A3A : 0xFF4A8A3E;
            case 3 -> ((cx + cy & 1) == 0) ? 0xFF35603A : 0xFF3D6C40;
            case 4 -> 0xFF2E6FB0;
            case 5 -> 0xFF6A6F6A;
            default -> 0xFF1A2224;
        };
    }

    private static final Map<String, ResourceLocation> FIELD_TEX = new HashMap<>();

    /** The field baked once per (encoding, seed) as a DynamicTexture and drawn
     *  scaled as a single quad. */
    public static ResourceLocation fieldTexture(TdField f) {
        // The key covers both encoding and seed, so any change to the field bakes a new texture.
        // Baking a new variant releases the earlier ones, so only the current texture is kept.
        String key = f.encode() + ":" + f.seed;
        if (!FIELD_TEX.containsKey(key)) {
            for (ResourceLocation old : FIELD_TEX.values()) Minecraft.m_91087_().m_91097_().m_118513_(old);
            FIELD_TEX.clear();
        }
        return FIELD_TEX.computeIfAbsent(key, k -> {
            NativeImage img = new NativeImage(f.gw, f.gh, false);
            for (int y = 0; y < f.gh; y++) for (int x = 0; x < f.gw; x++) {
                int argb = kindColor(f.kind(x, y), x, y);
                // ARGB → ABGR (NativeImage pixel layout)
                int abgr = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
                // Worked example: 0xFFB89A62 becomes 0xFF629AB8. Alpha and green stay put while
                // the red and blue bytes trade places, and the 0xFF masks stop sign-extension from
                // the shift leaking in.
                img.m_84988_(x, y, abgr);
            }
            // spawn lanes & exits
            for (int[] lane : f.spawns) for (int c : lane) img.m_84988_(c % f.gw, c / f.gw, 0xFF4040FF);
            for (int c : f.exits) img.m_84988_(c % f.gw, c / f.gw, 0xFFFFE040);
            DynamicTexture tex = new DynamicTexture(img);
            return Minecraft.m_91087_().m_91097_().m_118490_("rkdcommand_field", tex);
        });
    }

    /** Draws the cached field texture into an area, scaled to fit and centred.
     *  @return {x, y, width, height} of the drawn image, for overlays */
    public static int[] drawField(GuiGraphics g, TdField f, int x, int y, int w, int h) {
        // One scale for both axes keeps cells square. A 40x20 field in a 200x150 area gives s = 5
        // and a 200x100 image, offset 25 px down.
        float s = Math.min((float) w / f.gw, (float) h / f.gh);
        int dw = Math.round(f.gw * s);
        int dh = Math.round(f.gh * s);
        int dx = x + (w - dw) / 2;
        int dy = y + (h - dh) / 2;
        // The source region is the whole gw x gh texture, so each texel is one cell.
        g.m_280411_(fieldTexture(f), dx, dy, dw, dh, 0f, 0f, f.gw, f.gh, f.gw, f.gh);
        return new int[]{dx, dy, dw, dh};
    }

}
// @formatter:on
