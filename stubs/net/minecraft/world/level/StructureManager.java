// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.StructureManager (written from the mod's calls).
package net.minecraft.world.level;

/** No structures exist in the stand-in; generators receive one of these and ignore it. */
public class StructureManager {
    public StructureManager() {}
}
