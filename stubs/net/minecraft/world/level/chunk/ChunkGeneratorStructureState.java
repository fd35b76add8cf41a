// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGeneratorStructureState (written from the mod's calls).
package net.minecraft.world.level.chunk;

/** No structures in the stand-in: an empty marker passed to generators. */
public class ChunkGeneratorStructureState {
    public ChunkGeneratorStructureState() {}
}
