// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.dimension.DimensionType (written from the mod's calls).
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's DimensionType, a record with many more settings, this keeps five, and
 * OVERWORLD exists only here.
 */
public class DimensionType {
    private final int minY, height, logicalHeight;
    private final boolean hasSkyLight, hasCeiling;

    public DimensionType(int minY, int height, int logicalHeight, boolean hasSkyLight, boolean hasCeiling) {
        this.minY = minY; this.height = height; this.logicalHeight = logicalHeight;
        this.hasSkyLight = hasSkyLight; this.hasCeiling = hasCeiling;
    }

    public static final DimensionType OVERWORLD = new DimensionType(-64, 384, 384, true, false);

    public int minY() { return minY; }
    public int height() { return height; }

    public static Path m_196975_(ResourceKey<Level> dim, Path root) {
        if (dim == Level.f_46428_) return root;
        if (dim.m_135782_().m_135827_().equals("minecraft") && dim.m_135782_().m_135815_().equals("the_nether")) return root.resolve("DIM-1");
        if (dim.m_135782_().m_135827_().equals("minecraft") && dim.m_135782_().m_135815_().equals("the_end")) return root.resolve("DIM1");
        return root.resolve("dimensions").resolve(dim.m_135782_().m_135827_()).resolve(dim.m_135782_().m_135815_());
    }
}
