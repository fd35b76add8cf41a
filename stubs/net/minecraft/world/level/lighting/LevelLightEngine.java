// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.lighting.LevelLightEngine (no light is computed in the stand-in).
package net.minecraft.world.level.lighting;

import net.minecraft.core.SectionPos;

public class LevelLightEngine {
    public void m_6191_(SectionPos pos, boolean empty) {}
}
