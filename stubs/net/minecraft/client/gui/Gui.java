// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Gui (written from the mod's calls): the in-game HUD holder.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;

public class Gui {
    /** minecraft */
    protected final Minecraft f_92986_;

    public Gui(Minecraft mc, ItemRenderer items) { this.f_92986_ = mc; }

}
