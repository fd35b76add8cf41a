// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSources (written from the mod's calls).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * One instance serves every level, and each method builds a new source on every call.
     * Minecraft keeps one DamageSources per level and caches its fixed sources.
     */
    public static final DamageSources INSTANCE = new DamageSources();

    public DamageSource m_269341_() { return new DamageSource("outOfWorld", null, null, true, true); }       // fellOutOfWorld
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource("mob", mob, mob); }            // mobAttack
    public DamageSource m_269075_(Player p) { return new DamageSource("player", p, p); }                    // playerAttack
    public DamageSource m_269418_(Entity arrow, Entity owner) { return new DamageSource("arrow", arrow, owner); } // arrow
    public DamageSource m_269036_(Entity direct, Entity owner) { return new DamageSource(direct != null && owner != null ? "explosion.player" : "explosion", direct, owner); } // explosion
}
