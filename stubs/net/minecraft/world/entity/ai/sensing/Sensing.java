// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.sensing.Sensing (written from the mod's calls).
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Line of sight: samples the eye-to-eye segment every quarter block for a block with a collision shape. */
public class Sensing {
    private final Mob mob;
    public Sensing(Mob mob) { this.mob = mob; }

    public boolean m_148306_(Entity e) {                                  // hasLineOfSight
        if (e.m_9236_() != mob.m_9236_()) return false;
        Vec3 a = mob.m_146892_(), b = e.m_146892_();
        double len = a.m_82554_(b);
        if (len > 128) return false;
        int steps = (int) Math.ceil(len * 4);
        BlockPos last = null;
        for (int i = 1; i < steps; i++) {
            Vec3 p = a.m_165921_(b, i / (double) steps);
            BlockPos bp = new BlockPos((int) Math.floor(p.f_82479_), (int) Math.floor(p.f_82480_), (int) Math.floor(p.f_82481_));
            if (bp.equals(last)) continue;
            last = bp;
            if (mob.solidStub(bp)) return false;
        }
        return true;
    }
}
