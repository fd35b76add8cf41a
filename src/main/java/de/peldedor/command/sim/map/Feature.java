package de.peldedor.command.sim.map;

/**
 * Base of the composable feature stack. A feature owns inclusive tile bounds and stamps itself into a
 * {@link VoxelSink}.
 */
public abstract class Feature {
    // stamp order: carve < ground < build < bridge < plants
    public static final int L_CARVE = 0;
    /**
     * Equal values share a layer, and those features keep the order they were discovered in.
     */
    public static final int L_GROUND = 10;
    public static final int L_BUILD = 20;
    public static final int L_BRIDGE = 30;
    public static final int L_PLANT = 40;

    /**
     * bounds() normalises these, so min <= max always holds once it has been called.
     */
    public int minX, minZ, maxX, maxZ; //< INCLUSIVE tile bounds
    /**
     * Subclasses set their layer in the constructor, e.g. Bridge uses L_BRIDGE.
     */
    public int layer = L_BUILD;

    protected Feature bounds(int x0, int z0, int x1, int z1) {
        this.minX = Math.min(x0, x1);
        this.minZ = Math.min(z0, z1);
        this.maxX = Math.max(x0, x1);
        this.maxZ = Math.max(z0, z1);
        return this;
    }

    /**
     * Inclusive on both sides, so touching only the window's outer tile still counts as
     * intersecting.
     */
    public boolean intersects(int x0, int z0, int x1, int z1) {
        return maxX >= x0 && minX <= x1 && maxZ >= z0 && minZ <= z1;
    }

    /**
     * Write this feature's voxels into the sink.
     */
    public abstract void stamp(MapPlan plan, VoxelSink sink);
}
