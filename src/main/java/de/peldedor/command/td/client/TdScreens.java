/*
 * Small drawing helpers for screens: a translucent panel with an opaque top rule and a faint
 * bottom rule, and a title centred on a given x.
 */
package de.peldedor.command.td.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/// Shared screen helpers: panels and centred titles.
final class TdScreens {
    private TdScreens() {}

    static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xE00B1416);
        g.m_280509_(x, y, x + w, y + 1, 0xFF2EC4B6); // top rule
        g.m_280509_(x, y + h - 1, x + w, y + h, 0x602EC4B6);
    }

    static void title(GuiGraphics g, Font f, net.minecraft.network.chat.Component t, int cx, int y) {
        // Centres by shifting left by half the text width in the given font.
        g.m_280614_(f, t, cx - f.m_92852_(t) / 2, y, 0xFF2EC4B6, false);
    }
}
