// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractWidget (written from the mod's calls).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    /** width, height */
    public int f_93618_, f_93619_;
    private int x, y;
    private Component message;
    /** isHovered */
    protected boolean f_93622_;
    /** active, visible */
    public boolean f_93623_ = true, f_93624_ = true;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** getX, getY, setX, setY, setPosition */
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public void m_93674_(int w) { this.f_93618_ = w; }

    /** setMessage, getMessage */
    public void m_93666_(Component message) { this.message = message; }
    public Component m_6035_() { return message; }

    /** setTooltip, getTooltip */
    public void m_257544_(Tooltip t) { this.tooltip = t; }
    public Tooltip m_278622_() { return tooltip; }

    /** isActive */
    public boolean m_142518_() { return f_93624_ && f_93623_; }
    /** isHovered */
    public boolean m_274382_() { return f_93622_; }
    /** isHoveredOrFocused */
    public boolean m_198029_() { return f_93622_ || focused; }

    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean m_93696_() { return focused; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        if (!f_93624_) return;
        f_93622_ = mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
        m_87963_(g, mx, my, partial);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics g, int mx, int my, float partial);

    /** onClick, onRelease, onDrag */
    public void m_5716_(double mx, double my) {}
    public void m_7691_(double mx, double my) {}
    protected void m_7212_(double mx, double my, double dx, double dy) {}

    /** isValidClickButton */
    protected boolean m_7972_(int button) { return button == 0; }

    /** clicked */
    protected boolean m_93680_(double mx, double my) { return m_142518_() && m_5953_(mx, my); }

    @Override
    public boolean m_5953_(double mx, double my) {
        return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // No click sound plays here; the real widget plays one before calling its click handler.
        if (!f_93623_ || !f_93624_ || !m_7972_(button) || !m_93680_(mx, my)) return false;
        m_5716_(mx, my);
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (!m_7972_(button)) return false;
        m_7691_(mx, my);
        return true;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (!m_7972_(button)) return false;
        m_7212_(mx, my, dx, dy);
        return true;
    }

    /** Kind shown by the launcher's widget list. */
    public String kind() { return getClass().getSimpleName().isEmpty() ? "Widget" : getClass().getSimpleName(); }

    @Override public String toString() {
        return kind() + " \"" + (message == null ? "" : message.getString()) + "\" " + (f_93623_ ? "active" : "inactive");
    }
}
