// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityDimensions (written from the mod's calls).
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public final float f_20377_, f_20378_; // width, height
    public final boolean f_20379_;          // fixed

    public EntityDimensions(float w, float h, boolean fixed) { f_20377_ = w; f_20378_ = h; f_20379_ = fixed; }
    public static EntityDimensions m_20395_(float w, float h) { return new EntityDimensions(w, h, false); }
    public EntityDimensions m_20388_(float f) { return f_20379_ || f == 1f ? this : new EntityDimensions(f_20377_ * f, f_20378_ * f, false); }
    public AABB m_20393_(double x, double y, double z) {
        double r = f_20377_ / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + f_20378_, z + r);
    }
    /**
     * Leaves out the fixed flag that Minecraft's text includes.
     */
    @Override public String toString() { return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_; }
}
