// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.AbstractArrow (written from the mod's calls).
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flies in a straight segment per tick (drag 0.99, gravity 0.05), hits the first block or entity it
 * reaches; an entity takes ceil(speed * baseDamage) arrow damage and the arrow is gone; in a block it
 * stays 20 ticks (1200 when it could be picked up) and is gone. Gone after 1200 ticks of flight.
 */
public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup f_36705_ = Pickup.DISALLOWED;   // pickup
    private double baseDamage = 2.0;
    protected boolean f_36703_;                    // inGround
    protected int f_36704_;                        // inGroundTime
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
        if (shooter instanceof net.minecraft.world.entity.player.Player) f_36705_ = Pickup.ALLOWED;
    }

    @Override protected void m_8097_() {}
    public void m_36781_(double d) { baseDamage = d; }     // setBaseDamage

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (f_36703_) {
            if (++f_36704_ >= (f_36705_ == Pickup.DISALLOWED ? 20 : 1200)) m_146870_();
            return;
        }
        if (++life >= 1200) { m_146870_(); return; }
        Vec3 from = m_20182_(), d = m_20184_(), to = from.m_82549_(d);
        HitResult hit = blockHitStub(from, to);
        if (hit != null) to = hit.m_82450_();
        EntityHitResult eh = entityHitStub(from, to);
        if (eh != null) hit = eh;
        if (hit != null && !f_19794_) {
            impactStub(hit);
            if (m_213877_() || f_36703_) return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        m_20256_(m_20184_().m_82490_(0.99).m_82520_(0, m_20068_() ? 0 : -0.05, 0));
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        Entity owner = m_19749_();
        // No critical-hit bonus is added, and a refused hit still removes the arrow; Minecraft
        // adds a random bonus for critical arrows and bounces an arrow back off a target that
        // takes no damage.
        int dmg = (int) Math.ceil(Math.max(0, Math.min(Integer.MAX_VALUE, m_20184_().m_82553_() * baseDamage)));
        boolean hurt = target.m_6469_(m_269291_().m_269418_(this, owner == null ? this : owner), dmg);
        if (hurt && owner instanceof LivingEntity l) l.m_21335_(target);
        m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        Vec3 p = hit.m_82450_();
        m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
        m_20256_(Vec3.f_82478_);
        f_36703_ = true;
    }

    /**
     * The pickup rule and flight time are not saved, so a loaded arrow is DISALLOWED and starts
     * its 1200 ticks anew; Minecraft saves both.
     */
    @Override protected void m_7380_(CompoundTag t) { super.m_7380_(t); t.m_128347_("damage", baseDamage); t.m_128379_("inGround", f_36703_); }
    @Override protected void m_7378_(CompoundTag t) { super.m_7378_(t); baseDamage = t.m_128459_("damage"); f_36703_ = t.m_128471_("inGround"); }
}
