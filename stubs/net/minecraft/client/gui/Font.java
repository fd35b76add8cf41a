// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font (written from the mod's calls): every glyph 6 px wide, lines 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    /**
     * Every code point counts as 6 px here, while the real Font sums each glyph's advance from the
     * loaded font.
     */
    public static final int GLYPH = 6;

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** Plain text of a FormattedCharSequence. */
    public static String text(FormattedCharSequence s) { return s == null ? "" : FormattedCharSequence.plain(s); }

    /** width(String) */
    public int m_92895_(String s) { return s == null ? 0 : s.codePointCount(0, s.length()) * GLYPH; }

    /** width(FormattedText) */
    public int m_92852_(Component t) { return t == null ? 0 : m_92895_(t.getString()); }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence s) { return m_92895_(text(s)); }

    /** plainSubstrByWidth */
    public String m_92834_(String s, int width) {
        int n = Math.max(0, width / GLYPH);
        return s.codePointCount(0, s.length()) <= n ? s : s.substring(0, s.offsetByCodePoints(0, n));
    }

    /** split(FormattedText, width): word wrap on spaces and newlines */
    public List<FormattedCharSequence> m_92923_(Component t, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String s : wrap(t.getString(), width)) out.add(FormattedCharSequence.m_13714_(s, Style.f_131099_));
        return out;
    }

    /** splitLines: the same wrap as strings */
    public List<String> wrap(String text, int width) {
        int max = Math.max(1, width / GLYPH);
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                // Splitting is by char count with a hard cut, unlike the real Font, which measures
                // each glyph's width.
                while (word.length() > max) {
                    if (line.length() > 0) { out.add(line.toString()); line.setLength(0); }
                    out.add(word.substring(0, max));
                    word = word.substring(max);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                    out.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(line.toString());
        }
        return out;
    }

    /** drawInBatch(String, ...): world text draws nothing */
    public int m_271703_(String s, float x, float y, int color, boolean shadow, Matrix4f m, MultiBufferSource buf,
                         DisplayMode mode, int background, int light) {
        // Puts nothing into the buffer and returns the start x plus the text width; the real Font
        // emits glyph quads.
        return (int) x + m_92895_(s);
    }

    /** drawInBatch(Component, ...) */
    public int m_272077_(Component c, float x, float y, int color, boolean shadow, Matrix4f m, MultiBufferSource buf,
                         DisplayMode mode, int background, int light) {
        return (int) x + m_92852_(c);
    }
}
