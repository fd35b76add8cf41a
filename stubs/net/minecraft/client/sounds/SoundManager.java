// Stand-in for Minecraft 1.20.1's net.minecraft.client.sounds.SoundManager (written from the mod's calls): accepts sounds, plays nothing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** play */
    public void m_120367_(SoundInstance sound) {}
}
