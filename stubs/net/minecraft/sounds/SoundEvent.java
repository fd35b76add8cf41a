// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvent (just its id; sounds play nowhere).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float range;

    private SoundEvent(ResourceLocation location, float range) { this.location = location; this.range = range; }

    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id, 16f); }             // createVariableRangeEvent
    public static SoundEvent m_262856_(ResourceLocation id, float range) { return new SoundEvent(id, range); } // createFixedRangeEvent
    public ResourceLocation m_11660_() { return location; }  // getLocation
    public float m_215668_(float volume) { return volume > 1 ? 16 * volume : range; }  // getRange
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
