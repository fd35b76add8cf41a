// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.HoverEvent.
package net.minecraft.network.chat;

public class HoverEvent {
    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");   // SHOW_TEXT
        public static final Action<Object> f_130832_ = new Action<>("show_item");      // SHOW_ITEM
        public static final Action<Object> f_130833_ = new Action<>("show_entity");    // SHOW_ENTITY
        private final String name;
        private Action(String name) { this.name = name; }
        public String m_130861_() { return name; }  // getName
        @Override public String toString() { return "<action " + name + ">"; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }

    public Action<?> m_130820_() { return action; }                                 // getAction
    @SuppressWarnings("unchecked")
    public <T> T m_130823_(Action<T> a) { return action == a ? (T) value : null; }  // getValue
    @Override public String toString() { return "HoverEvent{action=" + action + ", value=" + value + "}"; }
}
