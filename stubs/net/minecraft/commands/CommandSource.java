// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSource (where command feedback goes).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    /** NULL: feedback goes nowhere. */
    CommandSource f_80164_ = new CommandSource() {
        @Override public void m_213846_(Component c) {}
        @Override public boolean m_6999_() { return false; }
        @Override public boolean m_7028_() { return false; }
    };

    void m_213846_(Component c);                   // sendSystemMessage
    default boolean m_6999_() { return true; }     // acceptsSuccess
    default boolean m_7028_() { return true; }     // acceptsFailure
    default boolean m_6102_() { return true; }     // shouldInformAdmins
}
