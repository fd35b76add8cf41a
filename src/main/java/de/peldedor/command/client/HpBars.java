package de.peldedor.command.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * HP bar geometry: the unit fraction + distance become world-space quads facing the camera
 * (size scales with distance, never below 1), coloured on a red→yellow→green gradient, with an
 * optional frame colour, an optional stripe beneath and an optional label above.
 */
public final class HpBars {
    private static final int FULL_BRIGHT = 0xF000F0;

    private HpBars() {}

    /** Bar colour: a gradient from red through yellow to green. */
    public static int color(float fraction) {
        // Out-of-range input is clamped, so anything below 0 draws red and anything above 1 draws
        // green.
        float f = Math.max(0f, Math.min(1f, fraction));
        int r, g, b;
        if (f > 0.5f) {              // yellow → green
            // Example: at 0.75, t = 0.5, so r = (int)(255 - 89.5) = 165.
            float t = (f - 0.5f) * 2f;   // 1 at green
            r = (int) (0xFF + (0x4C - 0xFF) * t);
            g = (int) (0xCC + (0xD9 - 0xCC) * t);
            b = (int) (0x00 + (0x64 - 0x00) * t);
        } else {                     // red → yellow
            float t = f * 2f;    // 1 at yellow
            r = 0xFF;
            g = (int) (0x3B + (0xCC - 0x3B) * t);
            b = (int) (0x30 + (0x00 - 0x30) * t);
        }
        // Alpha is always 0xFF, so the fill is fully opaque.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Scale factor grows with distance, clamped to 1..6. */
    public static float distanceScale(double distance) {
        // Example: distance 28 gives 2; anything under 14 gives 1; 84 or more gives 6.
        return (float) Math.max(1.0, Math.min(6.0, distance / 14.0));
    }

    /**
     * Draw one bar at the origin of the current pose (caller pushes the position).
     *
     * @param bodyWidth the width the bar spans.
     */
    public static void draw(PoseStack pose, MultiBufferSource buffers, Quaternionf camera,
                            double distance, float fraction, float bodyWidth,
                            int styleArgb, int teamArgb, Component name) {
        float s = distanceScale(distance);     // world size, growing with distance
        pose.m_85836_();
        pose.m_252781_(camera);
        // Every later size is in these scaled units, so the border, height and label grow with
        // distance too.
        pose.m_85841_(-s, s, s);               // face the camera, legible scale
        float half = bodyWidth / 2f;
        // The height follows the width; a width of 1 gives 0.13.
        float h = bodyWidth * 0.13f;
        float border = 0.035f;

        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_269508_());
        // frame in the caller's colour, or a dark default
        quad(vc, m, -half - border, -border, half + border, h + border, styleArgb != 0 ? styleArgb : 0xE0101418, 0.002f);
        quad(vc, m, -half, 0f, half, h, 0xC0202428, 0.001f);  // backing
        fraction = Math.max(0f, Math.min(1f, fraction));
        if (fraction > 0f) {
            // Example: width 2 and fraction 0.25 fill from -1 to -0.5, growing from the -half
            // edge.
            quad(vc, m, -half, 0f, -half + 2f * half * fraction, h, color(fraction), 0.0f);
        }
        if (teamArgb != 0) {                   // stripe underneath
            quad(vc, m, -half, -border - 0.05f, half, -border, teamArgb, 0.0f);
        }

        if (name != null) {
            Font font = Minecraft.m_91087_().f_91062_;
            // The label sits just above the top of the frame.
            pose.m_252880_(0, h + border + 0.05f, 0);
            // The 0.025 scale turns font pixels into bar units; the negative y is there because
            // glyph rows run downward.
            pose.m_85841_(0.025f, -0.025f, 0.025f);
            // The label is centred on its measured width, and -9 raises it one line so it ends at
            // the bar.
            font.m_272077_(name, -font.m_92852_(name) / 2f, -9, 0xFFFFE08A, false,
                    pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.SEE_THROUGH, 0x50000000, FULL_BRIGHT);
        }
        // This pop matches the push above; every path has to reach it or the caller's pose stays
        // rotated.
        pose.m_85849_();
    }

    private static void quad(VertexConsumer vc, Matrix4f m, float x0, float y0, float x1, float y1, int argb, float z) {
        // Alpha uses >>> because the top bit is the int's sign; the other channels are masked.
        int a = argb >>> 24, r = argb >> 16 & 0xFF, g = argb >> 8 & 0xFF, b = argb & 0xFF;
        vc.m_252986_(m, x0, y0, z).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
        vc.m_252986_(m, x1, y0, z).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
        vc.m_252986_(m, x1, y1, z).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
        vc.m_252986_(m, x0, y1, z).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
        // wound both ways so culling never hides it
        vc.m_252986_(m, x0, y1, z).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
        vc.m_252986_(m, x1, y1, z).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
        vc.m_252986_(m, x1, y0, z).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
        vc.m_252986_(m, x0, y0, z).m_6122_(r, g, b, a).m_85969_(FULL_BRIGHT).m_5752_();
    }
}
