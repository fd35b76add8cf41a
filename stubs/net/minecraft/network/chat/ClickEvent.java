// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.ClickEvent.
package net.minecraft.network.chat;

/**
 * Equality here is object identity, while vanilla compares action and value.
 */
public class ClickEvent {
    public enum Action { OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) { this.action = action; this.value = value; }

    @Override public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }
}
