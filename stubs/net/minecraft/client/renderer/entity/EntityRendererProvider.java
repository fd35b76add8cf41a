// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.EntityRendererProvider (written from the mod's calls).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    /** create */
    EntityRenderer<T> m_174009_(Context ctx);

    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final ItemRenderer itemRenderer;
        private final EntityModelSet models;
        /**
         * Each context makes its own empty ModelManager, whereas Minecraft's context hands back
         * the game's shared one.
         */
        private final ModelManager modelManager = new ModelManager();

        public Context(EntityRenderDispatcher dispatcher, ItemRenderer itemRenderer, EntityModelSet models) {
            this.dispatcher = dispatcher;
            this.itemRenderer = itemRenderer;
            this.models = models;
        }

        /** The context the stand-in's Minecraft hands out. */
        public Context() {
            this(Minecraft.m_91087_().m_91290_(), Minecraft.m_91087_().m_91291_(), Minecraft.m_91087_().models);
        }

        /** getEntityRenderDispatcher, getItemRenderer, getModelSet, getModelManager */
        public EntityRenderDispatcher m_174022_() { return dispatcher; }
        public ModelManager m_266367_() { return modelManager; }

        /** bakeLayer */
        public ModelPart m_174023_(ModelLayerLocation loc) { return models.m_171103_(loc); }
    }
}
