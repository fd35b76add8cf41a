// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.DustParticleOptions (colour + scale).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public static final Vector3f f_123655_ = new Vector3f(1f, 0f, 0f);  // REDSTONE_PARTICLE_COLOR
    private final Vector3f color;
    private final float scale;
    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = scale; }
    @Override public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.f_123811_; }
    public Vector3f m_252837_() { return color; }  // getColor
    public float m_175813_() { return scale; }     // getScale
}
