// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffectInstance (written from the mod's calls).
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect e, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = e; this.duration = duration; this.amplifier = amplifier;
        this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }

    public MobEffect m_19544_() { return effect; }       // getEffect
    public int m_19564_() { return amplifier; }          // getAmplifier
    /** One tick; false once it has run out. */
    public boolean tickStub() { if (duration == -1) return true; if (duration > 0) duration--; return duration > 0; }

    /**
     * Writes only these six keys; Minecraft also saves any hidden effect and factor data.
     */
    public CompoundTag m_19555_(CompoundTag t) {          // save
        t.m_128405_("Id", MobEffect.m_19459_(effect));
        t.m_128405_("Amplifier", amplifier);
        t.m_128405_("Duration", duration);
        t.m_128379_("Ambient", ambient);
        t.m_128379_("ShowParticles", visible);
        t.m_128379_("ShowIcon", showIcon);
        return t;
    }
    public static MobEffectInstance m_19560_(CompoundTag t) {   // load
        MobEffect e = MobEffect.m_19453_(t.m_128451_("Id"));
        if (e == null) return null;
        return new MobEffectInstance(e, t.m_128451_("Duration"), t.m_128451_("Amplifier"),
                t.m_128471_("Ambient"), t.m_128471_("ShowParticles"), t.m_128471_("ShowIcon"));
    }
    /**
     * Always prints the x N part. Minecraft leaves it out at amplifier 0 and writes an infinite
     * duration as text.
     */
    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
