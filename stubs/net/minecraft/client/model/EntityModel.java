// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.EntityModel (written from the mod's calls).
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {

    /** setupAnim */
    public abstract void m_6973_(T entity, float limbSwing, float amount, float age, float headYaw, float headPitch);

}
