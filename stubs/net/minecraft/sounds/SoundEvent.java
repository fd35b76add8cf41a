// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvent (just its id; sounds play nowhere).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float range;

    private SoundEvent(ResourceLocation location, float range) { this.location = location; this.range = range; }

    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id, 16f); }             // createVariableRangeEvent
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
