// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.narration.NarratableEntry (written from the mod's calls): narration is not done.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
