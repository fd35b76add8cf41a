// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource (written from the mod's calls): buffers that draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        @Override public VertexConsumer m_6299_(RenderType type) { return VertexConsumer.NOOP; }
        /** endBatch() */
        public void m_109911_() {}
        /** endBatch(type) */
        public void m_109912_(RenderType type) {}
    }
}
