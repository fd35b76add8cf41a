// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen (written from the mod's calls): widgets, focus, input routing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    /** Shift / control held (the launcher sets these). */
    public static boolean shiftDown, controlDown;

    /** title */
    protected final Component f_96539_;
    /** minecraft, font, width, height */
    public Minecraft f_96541_;
    public Font f_96547_;
    public int f_96543_, f_96544_;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean focusedFlag;
    private boolean dragging;

    protected Screen(Component title) { this.f_96539_ = title; }

    /** getTitle */
    public Component m_96636_() { return f_96539_; }

    /** hasShiftDown, hasControlDown, hasAltDown */
    public static boolean m_96638_() { return shiftDown; }
    /**
     * Reads a flag the launcher sets, not the keyboard as Minecraft does.
     */
    public static boolean m_96637_() { return controlDown; }

    // ---- widgets ----

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T w) {
        renderables.add(w);
        children.add(w);
        return w;
    }

    /** clearWidgets */
    protected void m_169413_() {
        children.clear();
        renderables.clear();
        focused = null;
    }

    /** children */
    public List<? extends GuiEventListener> m_6702_() { return Collections.unmodifiableList(children); }

    /** What is drawn, in order (for the launcher). */
    public List<Renderable> renderables() { return Collections.unmodifiableList(renderables); }

    public void m_7522_(GuiEventListener child) {
        if (focused == child) return;
        if (focused != null) focused.m_93692_(false);
        focused = child;
        if (child != null) child.m_93692_(true);
    }

    @Override public void m_93692_(boolean f) { focusedFlag = f; }
    @Override public boolean m_93696_() { return focusedFlag; }

    // ---- lifecycle ----

    /** init(minecraft, width, height) */
    public final void m_6575_(Minecraft mc, int width, int height) {
        this.f_96541_ = mc;
        this.f_96547_ = mc.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** init() */
    protected void m_7856_() {}

    /** tick */
    public void m_86600_() {}

    /** removed */
    public void m_7861_() {}

    /** onClose */
    public void m_7379_() { f_96541_.m_91152_(null); }

    /** shouldCloseOnEsc */
    public boolean m_6913_() { return true; }

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    // ---- drawing ----

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        for (Renderable r : new ArrayList<>(renderables)) r.m_88315_(g, mx, my, partial);
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics g) {
        // Always draws the gradient; Minecraft draws it only while a level is loaded and otherwise
        // the dirt background.
        g.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    // ---- input ----

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        for (GuiEventListener c : new ArrayList<>(children)) {
            if (c.m_6375_(mx, my, button)) {
                m_7522_(c);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (button == 0) dragging = false;
        return focused != null && focused.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        for (GuiEventListener c : new ArrayList<>(children))
            if (c.m_5953_(mx, my) && c.m_6050_(mx, my, delta)) return true;
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        if (focused != null && focused.m_7933_(key, scan, mods)) return true;
        // Tab steps through children in the order they were added, wrapping: with three children
        // and the third focused it moves to the first. Minecraft's Screen skips widgets that can't
        // take focus and also moves focus with the arrow keys.
        if (key == 258) { // tab: next child
            if (children.isEmpty()) return false;
            int i = focused == null ? -1 : children.indexOf(focused);
            m_7522_(children.get(Math.floorMod(i + (shiftDown ? -1 : 1), children.size())));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7920_(int key, int scan, int mods) {
        return focused != null && focused.m_7920_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        return focused != null && focused.m_5534_(c, mods);
    }

    @Override public boolean m_5953_(double mx, double my) { return true; }
}
