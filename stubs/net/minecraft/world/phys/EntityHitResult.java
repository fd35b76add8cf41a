// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.EntityHitResult (written from the mod's calls).
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;
    public EntityHitResult(Entity e, Vec3 loc) { super(loc); entity = e; }
    @Override public Type m_6662_() { return Type.ENTITY; }
    public Entity m_82443_() { return entity; }
}
