// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.WalkAnimationState (written from the mod's calls).
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    public void m_267566_(float target, float rate) {            // update
        speedOld = speed;
        speed += (Math.min(target, 1f) - speed) * rate;
        position += speed;
    }
    public void m_267771_(float s) { speed = s; }                // setSpeed
    public float m_267731_() { return speed; }                    // speed
    public float m_267711_(float partial) { return speedOld + (speed - speedOld) * partial; }
    public float m_267756_() { return position; }                 // position
    public float m_267590_(float partial) { return position - speed * (1 - partial); }
}
