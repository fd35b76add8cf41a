package de.peldedor.command.sim.map;

/**
 * Small world-coordinate voxel store; cells outside the box read as air.
 * Implements VoxelSink so it can be filled from a plan.
 */
public final class VoxelGrid implements VoxelSink {
  public final int x0, y0, z0, w, h, d;
  private final short[] data;

  public VoxelGrid(int x0, int y0, int z0, int w, int h, int d) {
    this.x0 = x0; this.y0 = y0; this.z0 = z0; this.w = w; this.h = h; this.d = d;
    this.data = new short[w * h * d];
  }

  /**
   * The layout is y-major, then z, then x. Returns -1 for any point outside the box.
   */
  private int i(int x, int y, int z) {
    x -= x0; y -= y0; z -= z0;
    if (x < 0 || y < 0 || z < 0 || x >= w || y >= h || z >= d) return -1;
    return (y * d + z) * w + x;
  }

  @Override public void set(int x, int y, int z, BlockKind kind) {
    int i = i(x, y, z);
    // Writes outside the box are ignored silently.
    if (i >= 0) data[i] = (short) kind.ordinal();
  }

  @Override public boolean isAir(int x, int y, int z) { return get(x, y, z) == BlockKind.AIR; }

  public BlockKind get(int x, int y, int z) {
    int i = i(x, y, z);
    // Blocks are stored as their ordinal in a short, so reordering BlockKind changes the meaning
    // of stored data.
    return i < 0 ? BlockKind.AIR : BlockKind.of(data[i]);
  }

  /** Build a voxel grid covering a world-coordinate box from a finished plan. */
  public static VoxelGrid of(MapPlan plan, int x0, int y0, int z0, int w, int h, int d) {
    VoxelGrid g = new VoxelGrid(x0, y0, z0, w, h, d);
    ChunkStamper.fillArea(plan, x0, z0, w, d, g);
    return g;
  }
}
