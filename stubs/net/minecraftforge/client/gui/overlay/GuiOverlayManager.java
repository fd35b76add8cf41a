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

    /** The layers registered by mods, bottom to top. */
    public static List<NamedGuiOverlay> getModOverlays() {
        List<NamedGuiOverlay> out = new ArrayList<>();
        for (NamedGuiOverlay o : OVERLAYS) if (!o.id().toString().startsWith("minecraft:")) out.add(o);
        return out;
    }

    /** Glue for RegisterGuiOverlaysEvent: the live list. */
    public static List<NamedGuiOverlay> mutableList() { return OVERLAYS; }
}
