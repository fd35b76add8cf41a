// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandRuntimeException (a failure with a message component).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public class CommandRuntimeException extends RuntimeException {
    private final Component message;
    public CommandRuntimeException(Component message) { super(message.getString(), null, false, false); this.message = message; }
    public Component m_79226_() { return message; }  // getComponent
}
