// Stand-in for Forge's net.minecraftforge.client.gui.overlay.GuiOverlayManager: the ordered HUD layers after RegisterGuiOverlaysEvent.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GuiOverlayManager {
    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

    static {
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) OVERLAYS.add(v.type());
    }

    private GuiOverlayManager() {}

    /** All layers bottom to top (vanilla ones draw nothing). */
    public static List<NamedGuiOverlay> getOverlays() { return Collections.unmodifiableList(OVERLAYS); }

    /** Glue for RegisterGuiOverlaysEvent: the live list. */
    public static List<NamedGuiOverlay> mutableList() { return OVERLAYS; }
}
