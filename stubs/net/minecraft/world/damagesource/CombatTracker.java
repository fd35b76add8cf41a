// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.CombatTracker (written from the mod's calls).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

/** Remembers the last damage taken; recheckStatus forgets it. */
public class CombatTracker {
    private final LivingEntity mob;
    private DamageSource last;
    private int lastTick;

    public CombatTracker(LivingEntity mob) { this.mob = mob; }
    public void m_289194_(DamageSource src, float dmg) { last = src; lastTick = mob.f_19797_; }   // recordDamage
    public DamageSource lastStub() { return last; }
    public void m_19296_() { last = null; }                                                        // recheckStatus
}
