// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkStatus (written from the mod's calls).
package net.minecraft.world.level.chunk;

import java.util.EnumSet;
import net.minecraft.world.level.levelgen.Heightmap;

public class ChunkStatus {
    private static final EnumSet<Heightmap.Types> PRE = EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG);
    private static final EnumSet<Heightmap.Types> POST = EnumSet.of(Heightmap.Types.OCEAN_FLOOR, Heightmap.Types.WORLD_SURFACE,
            Heightmap.Types.MOTION_BLOCKING, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES);

    public static final ChunkStatus f_62314_ = new ChunkStatus("empty", 0, PRE);
    public static final ChunkStatus f_62317_ = new ChunkStatus("biomes", 3, PRE);
    public static final ChunkStatus f_62318_ = new ChunkStatus("noise", 4, PRE);
    public static final ChunkStatus f_62319_ = new ChunkStatus("surface", 5, PRE);
    public static final ChunkStatus f_62322_ = new ChunkStatus("features", 8, POST);
    public static final ChunkStatus f_62326_ = new ChunkStatus("full", 12, POST);

    private final String name;
    private final int index;
    private final EnumSet<Heightmap.Types> heightmaps;

    private ChunkStatus(String name, int index, EnumSet<Heightmap.Types> heightmaps) { this.name = name; this.index = index; this.heightmaps = heightmaps; }

    public String m_62467_() { return name; }
    public EnumSet<Heightmap.Types> m_62500_() { return EnumSet.copyOf(heightmaps); }
    public static ChunkStatus byName(String n) {
        // Only six statuses exist, so real names like structure_starts or carvers also give empty;
        // Minecraft falls back to empty only for unknown names.
        for (ChunkStatus s : new ChunkStatus[]{f_62314_, f_62317_, f_62318_, f_62319_, f_62322_, f_62326_}) if (s.name.equals(n)) return s;
        return f_62314_;
    }
    @Override public String toString() { return name; }
}
