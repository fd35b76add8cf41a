// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.WalkAnimationState (written from the mod's calls).
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    public void m_267566_(float target, float rate) {            // update
        speedOld = speed;
        speed += (Math.min(target, 1f) - speed) * rate;
        position += speed;
    }
}
