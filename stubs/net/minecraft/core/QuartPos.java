// Stand-in for Minecraft 1.20.1's net.minecraft.core.QuartPos (4-block biome cells).
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {}
    public static int m_175400_(int block) { return block >> 2; }   // fromBlock
    public static int m_175402_(int quart) { return quart << 2; }   // toBlock
}
