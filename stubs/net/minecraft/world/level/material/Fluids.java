// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluids (written from the mod's calls).
package net.minecraft.world.level.material;

public final class Fluids {
    private Fluids() {}
    public static final Fluid f_76191_ = new Fluid("empty");
    public static final Fluid f_76193_ = new Fluid("water");
    public static final Fluid f_76195_ = new Fluid("lava");
}
