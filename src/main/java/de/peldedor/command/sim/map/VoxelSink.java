package de.peldedor.command.sim.map;

/** Target of the map stampers: a block store addressed in world coordinates. */
public interface VoxelSink {
    void set(int x, int y, int z, BlockKind k);

    boolean isAir(int x, int y, int z);

    /** Sets the block only where the cell is still air. */
    default void setIfAir(int x, int y, int z, BlockKind k) {
        if (isAir(x, y, z)) set(x, y, z, k);
    }

    /** Fills the inclusive box (x0, y0, z0)..(x1, y1, z1). */
    default void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockKind k) {
        for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
            for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
                    set(x, y, z, k);
    }
}
