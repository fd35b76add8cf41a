// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.sounds.SoundInstance (written from the mod's calls).
package net.minecraft.client.resources.sounds;


public interface SoundInstance {
}
