// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluid (written from the mod's calls).
package net.minecraft.world.level.material;

public class Fluid {
    final String name;
    private final FluidState source, empty;
    Fluid(String name) { this.name = name; source = new FluidState(this, true); empty = new FluidState(this, false); }
    public FluidState m_76145_() { return source; }
    @Override public String toString() { return "minecraft:" + name; }
}
