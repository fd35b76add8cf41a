// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.EntityRenderer (written from the mod's calls): draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * shouldRender here always returns true, skipping Minecraft's frustum and distance checks.
 */
public abstract class EntityRenderer<T extends Entity> {
    /** entityRenderDispatcher */
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius, shadowStrength */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context ctx) { this.f_114476_ = ctx.m_174022_(); }

    /** shouldRender */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) { return true; }

    /** render */
    public void m_7392_(T entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {}

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
