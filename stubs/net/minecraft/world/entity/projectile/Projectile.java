// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.Projectile (written from the mod's calls).
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/** Owner, shoot(direction, velocity), straight-segment hit tests; impacts fire ProjectileImpactEvent. */
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(Entity owner) { cachedOwner = owner; ownerUUID = owner == null ? null : owner.m_20148_(); } // setOwner
    /**
     * Returns only the cached entity. The game also finds the owner again by the saved UUID, so
     * here the owner stays null after loading.
     */
    public Entity m_19749_() { return cachedOwner; }                                                                // getOwner

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {                          // shoot
        Vec3 v = new Vec3(x, y, z).m_82541_();
        java.util.Random r = new java.util.Random();
        v = v.m_82520_(r.nextGaussian() * 0.0075 * inaccuracy, r.nextGaussian() * 0.0075 * inaccuracy, r.nextGaussian() * 0.0075 * inaccuracy)
                .m_82490_(velocity);
        m_20256_(v);
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, Math.sqrt(v.m_165924_()))));
    }

    protected boolean m_5603_(Entity e) {                                                                          // canHitEntity
        return !e.m_5833_() && e.m_6084_() && e.m_6087_() && e != cachedOwner;
    }

    /** First block with a collision shape on the segment, sampled every 0.1 block. */
    protected BlockHitResult blockHitStub(Vec3 from, Vec3 to) {
        double len = from.m_82554_(to);
        int steps = Math.max(1, (int) Math.ceil(len * 10));
        Level lv = m_9236_();
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.m_165921_(to, i / (double) steps);
            BlockPos bp = new BlockPos((int) Math.floor(p.f_82479_), (int) Math.floor(p.f_82480_), (int) Math.floor(p.f_82481_));
            if (bp.m_123342_() < lv.m_141937_()) continue;
            // Always reports the UP face, where a real block ray clip reports the face actually
            // struck.
            if (!lv.m_8055_(bp).m_60812_(lv, bp).m_83281_()) return new BlockHitResult(p, Direction.UP, bp, false);
        }
        return null;
    }

    /** Nearest hittable entity whose box (grown by 0.3) the segment passes through. */
    protected EntityHitResult entityHitStub(Vec3 from, Vec3 to) {
        return ProjectileUtil.m_37304_(m_9236_(), this, from, to, m_20191_().m_82369_(to.m_82546_(from)).m_82400_(1.0), this::m_5603_);
    }

    /** Posts ProjectileImpactEvent; when not cancelled calls onHit. */
    protected void impactStub(HitResult hit) {
        if (MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) return;
        m_6532_(hit);
    }
    protected void m_6532_(HitResult hit) {                                                                         // onHit
        if (hit instanceof EntityHitResult e) m_5790_(e);
        else if (hit instanceof BlockHitResult b) m_8060_(b);
    }
    protected void m_5790_(EntityHitResult hit) {}                                                                  // onHitEntity
    protected void m_8060_(BlockHitResult hit) {}                                                                   // onHitBlock

    @Override protected void m_7380_(CompoundTag t) { if (ownerUUID != null) t.m_128362_("Owner", ownerUUID); }
    /**
     * Unlike the game, the cached owner is not cleared when a new UUID is read.
     */
    @Override protected void m_7378_(CompoundTag t) { if (t.m_128403_("Owner")) ownerUUID = t.m_128342_("Owner"); }
}
