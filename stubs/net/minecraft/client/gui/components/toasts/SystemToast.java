// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.toasts.SystemToast (written from the mod's calls).
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class SystemToast implements Toast {
    public enum SystemToastIds { TUTORIAL_HINT, NARRATOR_TOGGLE, WORLD_BACKUP, PACK_LOAD_FAILURE, WORLD_ACCESS_FAILURE, PACK_COPY_FAILURE, PERIODIC_NOTIFICATION, UNSECURE_SERVER_WARNING }

    private final SystemToastIds id;
    private final Component title;
    private final Component message;

    public SystemToast(SystemToastIds id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    /** multiline */
    public static SystemToast m_94847_(Minecraft mc, SystemToastIds id, Component title, Component message) {
        // Ignores mc; Minecraft's multiline splits the message into lines to fit the toast width.
        return new SystemToast(id, title, message);
    }

    @Override
    public String describe() {
        return title.getString() + (message == null ? "" : ": " + message.getString());
    }
}
