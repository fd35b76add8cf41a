// Stand-in for Minecraft 1.20.1's net.minecraft.world.DifficultyInstance (written from the mod's calls).
package net.minecraft.world;

public class DifficultyInstance {
    private final float effective;
    public DifficultyInstance(float effective) { this.effective = effective; }
}
