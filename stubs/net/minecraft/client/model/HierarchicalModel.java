// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.HierarchicalModel (written from the mod's calls).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    /** root */
    public abstract ModelPart m_142109_();

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        // The stub ModelPart render has an empty body, so nothing draws here, unlike Minecraft.
        m_142109_().m_104306_(pose, vc, light, overlay, r, g, b, a);
    }
}
