// Stand-in for Forge's net.minecraftforge.client.event.RegisterGuiOverlaysEvent (mod bus): adds HUD layers to GuiOverlayManager.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/**
 * Builds each key from the mod id given to the constructor, where Forge takes the active mod's
 * namespace, and writes straight into GuiOverlayManager's static list.
 */
public class RegisterGuiOverlaysEvent extends Event {
    private final String modId;

    public RegisterGuiOverlaysEvent(String modId) { this.modId = modId; }

    public void registerAboveAll(String id, IGuiOverlay overlay) { insert(list().size(), id, overlay); }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) { insert(indexOf(other) + 1, id, overlay); }

    private static List<NamedGuiOverlay> list() { return GuiOverlayManager.mutableList(); }

    private static int indexOf(ResourceLocation other) {
        List<NamedGuiOverlay> l = list();
        for (int i = 0; i < l.size(); i++) if (l.get(i).id().equals(other)) return i;
        throw new IllegalArgumentException("Unknown overlay " + other);
    }

    private void insert(int index, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(modId, id);
        for (NamedGuiOverlay o : list())
            if (o.id().equals(key)) throw new IllegalStateException("Overlay already registered: " + key);
        list().add(index, new NamedGuiOverlay(key, overlay));
    }
}
