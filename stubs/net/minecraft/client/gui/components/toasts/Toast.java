// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.toasts.Toast (written from the mod's calls).
package net.minecraft.client.gui.components.toasts;

public interface Toast {
    /** The line the launcher prints when the toast shows. */
    String describe();
}
