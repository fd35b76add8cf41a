// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Button (written from the mod's calls).
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractButton {
    public interface OnPress {
        /** onPress */
        void m_93750_(Button b);
    }

    public interface CreateNarration {
        /** createNarrationMessage */
        MutableComponent m_253229_(Supplier<MutableComponent> s);
    }

    /** DEFAULT_NARRATION */
    public static final CreateNarration f_252438_ = Supplier::get;

    protected final OnPress f_93717_;
    protected final CreateNarration f_252520_;

    protected Button(int x, int y, int w, int h, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, w, h, message);
        this.f_93717_ = onPress;
        this.f_252520_ = narration;
    }

    @Override public void m_5691_() { f_93717_.m_93750_(this); }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x, y, width = 150, height = 20;
        private CreateNarration narration = f_252438_;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** pos */
        public Builder m_252794_(int x, int y) { this.x = x; this.y = y; return this; }
        /** size */
        public Builder m_253046_(int w, int h) { this.width = w; this.height = h; return this; }
        /** bounds */
        public Builder m_252987_(int x, int y, int w, int h) { return m_252794_(x, y).m_253046_(w, h); }
        /** tooltip */
        public Builder m_257505_(Tooltip t) { this.tooltip = t; return this; }

        /** build */
        public Button m_253136_() {
            Button b = new Button(x, y, width, height, message, onPress, narration);
            b.m_257544_(tooltip);
            return b;
        }
    }
}
