package de.peldedor.command.arena;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Geometry of the arena grid: slot number to coordinates. The slots are centered
 *  around the world origin. */
public final class Parcels {

    public static final ResourceKey<Level> ARENA = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("rkdcommand", "arena"));

    public static final int SIZE = 2048;
    public static final int GRID = 64;
    /**
     * 64 × 64 = 4096 slots.
     */
    public static final int COUNT = GRID * GRID;

    private Parcels() {}

    /**
     * With GRID 64 and SIZE 2048, slot 0 starts at x = -32 × 2048 = -65536 and slot 63 at 31 ×
     * 2048 = 63488.
     */
    public static int originX(int parcel) { return ((parcel % GRID) - GRID / 2) * SIZE; }

    public static int originZ(int parcel) { return ((parcel / GRID) - GRID / 2) * SIZE; }

    /** Corner of the map area centered inside the parcel, aligned to chunk boundaries. */
    public static int mapX(int parcel, int mapSize) {
        // The offset is rounded down to a multiple of 16. It is chunk-aligned because SIZE is too.
        // Example: mapSize 1000 → 524 & ~15 = 512.
        return originX(parcel) + (((SIZE - mapSize) / 2) & ~15);
    }

    public static int mapZ(int parcel, int mapSize) {
        return originZ(parcel) + (((SIZE - mapSize) / 2) & ~15);
    }

    /** Slot containing the block position, {@code -1} if outside the grid. */
    public static int at(int x, int z) {
        // floorDiv makes negative coordinates land in the lower slot: x = -1 gives -1 + 32 = 31.
        int gx = Math.floorDiv(x, SIZE) + GRID / 2;
        int gz = Math.floorDiv(z, SIZE) + GRID / 2;
        // Anything outside [-65536, 65536) on either axis is -1.
        if (gx < 0 || gz < 0 || gx >= GRID || gz >= GRID) return -1;
        // This is the inverse of originX/originZ: the row is gz and the column gx.
        return gz * GRID + gx;
    }
}
