// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.ProjectileUtil (written from the mod's calls).
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** getEntityHitResult: nearest entity in box (matching filter) whose box grown by margin the segment passes. */
    public static EntityHitResult m_150175_(Level level, Entity self, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : level.m_6249_(self, box, filter)) {
            Optional<Vec3> o = e.m_20191_().m_82400_(margin).m_82371_(from, to);
            if (o.isEmpty()) continue;
            double d = from.m_82557_(o.get());
            if (d < best) { best = d; hit = e; at = o.get(); }
        }
        // The hit location is where the segment enters the grown box, unlike Minecraft, whose
        // result here carries the entity's position.
        return hit == null ? null : new EntityHitResult(hit, at);
    }
    public static EntityHitResult m_37304_(Level level, Entity self, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        return m_150175_(level, self, from, to, box, filter, 0.3f);
    }
}
