// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.EntityRenderDispatcher (written from the mod's calls): renderers by entity type.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.ForgeHooksClient;
import org.joml.Quaternionf;

/**
 * Renderers here are built lazily on first lookup, whereas Minecraft's dispatcher builds them all
 * on resource reload and gives null for a type without one.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    /** camera */
    public Camera f_114358_;

    /** getRenderer: made on first use from the provider Forge's RegisterRenderers collected (a blank one otherwise) */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        EntityType<?> type = entity.m_6095_();
        EntityRenderer<?> r = renderers.get(type);
        if (r == null) {
            EntityRendererProvider<?> p = ForgeHooksClient.ENTITY_RENDERERS.get(type);
            r = p != null ? p.m_174009_(new EntityRendererProvider.Context()) : new EntityRenderer<Entity>(new EntityRendererProvider.Context(this, Minecraft.m_91087_().m_91291_(), Minecraft.m_91087_().models)) {
                @Override public ResourceLocation m_5478_(Entity e) { return new ResourceLocation("minecraft", "textures/misc/white.png"); }
            };
            renderers.put(type, r);
        }
        return (EntityRenderer<? super T>) r;
    }

    /** cameraOrientation */
    public Quaternionf m_253208_() { return f_114358_ == null ? new Quaternionf() : f_114358_.m_253121_(); }

    /** distanceToSqr(entity): from the camera */
    public double m_114471_(Entity e) {
        // With no camera set this gives 0, where Minecraft's distanceToSqr would fail on the null
        // camera.
        if (f_114358_ == null) return 0;
        var p = f_114358_.m_90583_();
        return e.m_20275_(p.f_82479_, p.f_82480_, p.f_82481_);
    }
}
