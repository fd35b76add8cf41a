// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.HoverEvent.
package net.minecraft.network.chat;

/**
 * Equality here is object identity, while vanilla compares action and value.
 */
public class HoverEvent {
    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");   // SHOW_TEXT
        private final String name;
        private Action(String name) { this.name = name; }
        @Override public String toString() { return "<action " + name + ">"; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }

    @Override public String toString() { return "HoverEvent{action=" + action + ", value=" + value + "}"; }
}
