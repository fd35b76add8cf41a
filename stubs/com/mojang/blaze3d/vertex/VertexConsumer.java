// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexConsumer (written from the mod's calls).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    /** vertex(double) */
    VertexConsumer m_5483_(double x, double y, double z);
    /** color(int) */
    VertexConsumer m_6122_(int r, int g, int b, int a);
    /** uv */
    VertexConsumer m_7421_(float u, float v);
    /** overlayCoords(int,int) */
    VertexConsumer m_7122_(int u, int v);
    /** uv2(int,int) */
    VertexConsumer m_7120_(int u, int v);
    /** normal */
    VertexConsumer m_5601_(float x, float y, float z);
    /** endVertex */
    void m_5752_();

    /** vertex(Matrix4f, x, y, z) */
    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) { return m_5483_(x, y, z); }
    /** color(float) */
    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }
    /** uv2(packed) */
    default VertexConsumer m_85969_(int packed) { return m_7120_(packed & 0xFFFF, packed >> 16 & 0xFFFF); }
    /** normal(Matrix3f, x, y, z) */
    default VertexConsumer m_252939_(Matrix3f m, float x, float y, float z) { return m_5601_(x, y, z); }

    /** A consumer that drops everything: the stand-in draws no pixels. */
    VertexConsumer NOOP = new VertexConsumer() {
        public VertexConsumer m_5483_(double x, double y, double z) { return this; }
        public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        public VertexConsumer m_7421_(float u, float v) { return this; }
        public VertexConsumer m_7122_(int u, int v) { return this; }
        public VertexConsumer m_7120_(int u, int v) { return this; }
        public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        public void m_5752_() {}
    };
}
