// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.toasts.ToastComponent (written from the mod's calls): prints each toast.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastComponent {
    private final List<Toast> shown = new ArrayList<>();

    /** addToast */
    public void m_94922_(Toast t) {
        shown.add(t);
        launcher.Out.print("[toast] " + t.describe());
    }

}
