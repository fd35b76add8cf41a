// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics (written from the mod's calls): records text, boxes and items drawn; no pixels.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    /** One thing drawn: kind is "text", "box", "outline", "item" or "image"; x/y are screen coordinates after the pose. */
    public record Drawn(String kind, int x, int y, int x2, int y2, int color, String text) {
        @Override public String toString() {
            return switch (kind) {
                case "text" -> "text " + x + "," + y + " \"" + text + "\"";
                case "item" -> "item " + x + "," + y + " " + text;
                case "image" -> "image " + x + "," + y + " " + (x2 - x) + "x" + (y2 - y) + " " + text;
                default -> kind + " " + x + "," + y + " " + (x2 - x) + "x" + (y2 - y) + String.format(" #%08X", color);
            };
        }
    }

    private final PoseStack pose = new PoseStack();
    private final int width, height;
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() { return drawn; }

    /** Just the text drawn, in order. */
    public List<String> texts() {
        List<String> l = new ArrayList<>();
        for (Drawn d : drawn) if (d.kind.equals("text")) l.add(d.text);
        return l;
    }

    private int[] at(float x, float y) {
        Vector3f v = pose.m_85850_().m_252922_().transformPosition(x, y, 0, new Vector3f());
        return new int[]{Math.round(v.x), Math.round(v.y)};
    }

    private void record(String kind, float x1, float y1, float x2, float y2, int color, String text) {
        int[] a = at(x1, y1), b = at(x2, y2);
        drawn.add(new Drawn(kind, Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]), color, text));
    }

    private int text(Font f, String s, int x, int y, int color) {
        if (s == null || s.isEmpty()) return x;
        int w = f == null ? s.length() * Font.GLYPH : f.m_92895_(s);
        record("text", x, y, x + w, y + 9, color, s);
        return x + w;
    }

    /** pose */
    public PoseStack m_280168_() { return pose; }
    /** guiWidth */
    public int m_280182_() { return width; }
    /** guiHeight */
    public int m_280206_() { return height; }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { record("box", x1, y1, x2, y2, color, null); }
    /** fillGradient */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { record("box", x1, y1, x2, y2, colorFrom, null); }
    /** renderOutline */
    public void m_280637_(int x, int y, int w, int h, int color) { record("outline", x, y, x + w, y + h, color, null); }

    /** drawString(Font, String, x, y, color, shadow) */
    public int m_280056_(Font f, String s, int x, int y, int color, boolean shadow) { return text(f, s, x, y, color); }
    /** drawString(Font, Component, x, y, color, shadow) */
    public int m_280614_(Font f, Component c, int x, int y, int color, boolean shadow) { return text(f, c == null ? "" : c.getString(), x, y, color); }
    /** drawString(Font, FormattedCharSequence, x, y, color, shadow) */
    public int m_280649_(Font f, FormattedCharSequence s, int x, int y, int color, boolean shadow) { return text(f, Font.text(s), x, y, color); }
    /** drawCenteredString(Font, String, ...) */
    public void m_280137_(Font f, String s, int x, int y, int color) { text(f, s, x - f.m_92895_(s) / 2, y, color); }
    /** drawCenteredString(Font, Component, ...) */
    public void m_280653_(Font f, Component c, int x, int y, int color) {
        String s = c == null ? "" : c.getString();
        text(f, s, x - f.m_92895_(s) / 2, y, color);
    }
    /** drawWordWrap */
    public void m_280554_(Font f, Component t, int x, int y, int width, int color) {
        for (String line : f.wrap(t.getString(), width)) { text(f, line, x, y, color); y += 9; }
    }

    /** renderTooltip(Font, Component, x, y) */
    public void m_280557_(Font f, Component c, int x, int y) { text(f, c.getString(), x + 12, y - 12, 0xFFFFFFFF); }

    /** renderItem(ItemStack, x, y) */
    public void m_280480_(ItemStack stack, int x, int y) {
        record("item", x, y, x + 16, y + 16, 0, stack == null ? "empty" : stack.toString());
    }

    /** blit(texture, x, y, u, v, w, h, texW, texH) */
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        record("image", x, y, x + w, y + h, 0, String.valueOf(tex));
    }
    /** blit(texture, x, y, w, h, u, v, uW, vH, texW, texH) */
    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        record("image", x, y, x + w, y + h, 0, String.valueOf(tex));
    }

    /** enableScissor / disableScissor: clipping is not recorded */
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    public void m_280618_() {}
}
