// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui: the gui handed to overlays (the mod only passes it along).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

public class ForgeGui {
    private final Minecraft minecraft;

    public ForgeGui(Minecraft minecraft) { this.minecraft = minecraft; }

}
