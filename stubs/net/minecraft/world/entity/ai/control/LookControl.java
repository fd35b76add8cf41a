// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.LookControl (written from the mod's calls).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Turns the mob's head/body toward the wanted point at once. */
public class LookControl {
    protected final Mob f_24937_;
    protected double wantedX, wantedY, wantedZ;
    protected int lookAtCooldown;

    public LookControl(Mob mob) { f_24937_ = mob; }
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {   // setLookAt
        wantedX = x; wantedY = y; wantedZ = z; lookAtCooldown = 2;
    }
    public void m_8128_() {                                                          // tick
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wantedX - f_24937_.m_20185_(), dy = wantedY - f_24937_.m_20188_(), dz = wantedZ - f_24937_.m_20189_();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        f_24937_.f_20885_ = yaw;
        f_24937_.m_146926_(pitch);
    }
}
