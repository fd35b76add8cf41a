// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.navigation.PathNavigation (written from the mod's calls).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * No path finding: moveTo walks straight toward the target (or a followed entity) at the mob's
 * movement-speed attribute times the speed modifier, in blocks per tick, stepping up single blocks.
 * Done when within half a block horizontally or when a wall stops it.
 */
public class PathNavigation {
    protected final Mob f_26494_;
    private Vec3 target;
    private Entity follow;
    private double speed;
    private int stuck;

    public PathNavigation(Mob mob) { f_26494_ = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {        // moveTo(x,y,z,speed)
        target = new Vec3(x, y, z); follow = null; this.speed = speed; stuck = 0;
        return true;
    }
    public boolean m_5624_(Entity e, double speed) {                              // moveTo(Entity,speed)
        follow = e; target = e.m_20182_(); this.speed = speed; stuck = 0;
        return true;
    }
    public void m_26573_() { target = null; follow = null; }                      // stop
    public boolean m_26571_() { return target == null; }                         // isDone
    public boolean m_26572_() { return target != null; }                         // isInProgress
    public Vec3 targetStub() { return target; }
    public void m_26517_(double s) { speed = s; }                                 // setSpeedModifier

    public void m_7638_() {                                                       // tick
        if (target == null) return;
        if (follow != null) {
            if (!follow.m_6084_() || follow.m_9236_() != f_26494_.m_9236_()) { m_26573_(); return; }
            target = follow.m_20182_();
        }
        double dx = target.f_82479_ - f_26494_.m_20185_(), dz = target.f_82481_ - f_26494_.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.5) { m_26573_(); return; }
        double step = Math.min(dist, f_26494_.m_21133_(Attributes.f_22279_) * speed);
        double ox = f_26494_.m_20185_(), oz = f_26494_.m_20189_();
        f_26494_.walkStub(dx / dist * step, dz / dist * step);
        if (f_26494_.m_20185_() == ox && f_26494_.m_20189_() == oz) { if (++stuck > 20) m_26573_(); }
        else stuck = 0;
    }
}
