// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera (written from the mod's calls): at the player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot, yRot;

    public void setup(Vec3 pos, float yRot, float xRot) {
        this.position = pos;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** getPosition */
    public Vec3 m_90583_() { return position; }
    /** getXRot */
    public float m_90589_() { return xRot; }
    /** getYRot */
    public float m_90590_() { return yRot; }
    /** rotation */
    public Quaternionf m_253121_() {
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0);
    }
}
