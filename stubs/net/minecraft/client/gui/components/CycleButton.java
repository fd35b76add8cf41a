// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.CycleButton (written from the mod's calls): cycles through a value list.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    public interface OnValueChange<T> {
        /** onValueChange */
        void m_168965_(CycleButton<T> button, T value);
    }

    private final Component name;
    private final List<T> values;
    private final Function<T, Component> stringifier;
    private final OnValueChange<T> onChange;
    private final boolean onlyValue;
    private int index;
    private T value;

    CycleButton(int x, int y, int w, int h, Component name, List<T> values, int index, T value,
                Function<T, Component> stringifier, OnValueChange<T> onChange, boolean onlyValue) {
        super(x, y, w, h, Component.m_237119_());
        this.name = name;
        this.values = values;
        this.index = index;
        this.value = value;
        this.stringifier = stringifier;
        this.onChange = onChange;
        this.onlyValue = onlyValue;
        updateMessage();
    }

    private void updateMessage() {
        Component v = stringifier.apply(value);
        // Joins the name and value with a literal ": ", where the real button uses a translated
        // name-value format, so the label can differ in other languages.
        m_93666_(onlyValue ? v : Component.m_237119_().m_7220_(name).m_130946_(": ").m_7220_(v));
    }

    @Override
    public void m_5691_() {
        if (values.isEmpty()) return;
        cycle(Screen.m_96638_() ? -1 : 1);
    }

    private void cycle(int delta) {
        index = Math.floorMod(index + delta, values.size());
        value = values.get(index);
        updateMessage();
        onChange.m_168965_(this, value);
    }

    /** builder */
    public static <T> Builder<T> m_168894_(Function<T, Component> stringifier) { return new Builder<>(stringifier); }

    /** onOffBuilder(initial) */
    public static Builder<Boolean> m_168916_(boolean initial) {
        return new Builder<Boolean>(b -> Component.m_237115_(b ? "options.on" : "options.off"))
                .m_168961_(Boolean.TRUE, Boolean.FALSE).m_168948_(initial);
    }

    public static class Builder<T> {
        private final Function<T, Component> stringifier;
        private List<T> values = new ArrayList<>();
        private T initial;
        private int initialIndex;
        private boolean onlyValue;

        public Builder(Function<T, Component> stringifier) { this.stringifier = stringifier; }

        /** withValues(Collection) */
        public Builder<T> m_232502_(Collection<T> vals) { this.values = new ArrayList<>(vals); return this; }

        /** withValues(T...) */
        @SafeVarargs
        public final Builder<T> m_168961_(T... vals) { this.values = new ArrayList<>(Arrays.asList(vals)); return this; }

        /** withInitialValue */
        public Builder<T> m_168948_(T v) {
            this.initial = v;
            int i = values.indexOf(v);
            if (i >= 0) initialIndex = i;
            return this;
        }

        /** create(x, y, w, h, name, onValueChange) */
        public CycleButton<T> m_168936_(int x, int y, int w, int h, Component name, OnValueChange<T> onChange) {
            T v = initial != null ? initial : values.isEmpty() ? null : values.get(0);
            int i = v == null ? 0 : Math.max(0, values.indexOf(v));
            return new CycleButton<>(x, y, w, h, name, values, initial != null ? i : initialIndex, v, stringifier, onChange, onlyValue);
        }
    }
}
