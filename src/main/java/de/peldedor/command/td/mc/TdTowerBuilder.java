package de.peldedor.command.td.mc;

import de.peldedor.command.arena.BlockPalette;
import de.peldedor.command.td.TdData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Builds tower structures from the block palettes of {@link TdData} (palette format shared with the arena). */
public final class TdTowerBuilder {

    /** Height of the column above the floor that {@link #clear} empties. */
    public static final int MAX_HEIGHT = 16;

    /**
     * Each palette id is parsed once and kept for the life of the class.
     */
    private static final Map<String, BlockState> CACHE = new HashMap<>();
    private static final int FLAGS = 18; // send to clients, skip neighbour shape updates

    private TdTowerBuilder() {}

    static BlockState state(String id) {
        return CACHE.computeIfAbsent(id, BlockPalette::parse);
    }

    /** Build the upgrade {@code lvl} structure into a {@code size x size} tile starting at x0/z0; the base plate sits just above floorY. */
    public static void build(ServerLevel level, int x0, int z0, int floorY, TdData.TowerDef def, int lvl, int size) {
        build(level, x0, z0, floorY, def, lvl, 0, size);
    }

    /** Same, using the tier {@code def.level(lvl, branch)} of the given upgrade branch. */
    public static void build(ServerLevel level, int x0, int z0, int floorY, TdData.TowerDef def, int lvl, int branch, int size) {
        // Clearing first removes what a previous tier left behind, such as the blocks of a taller
        // level.
        clear(level, x0, z0, floorY, size);
        TdData.Level l = def.level(lvl, branch);
        BlockState base = state(def.base), body = state(def.body), top = state(def.top), accent = state(def.accent);
        int w = size;
        // Height is at least 1, so every tier has one wall layer between the plate and the roof.
        int h = Math.max(1, l.height);

        // base plate
        for (int dz = 0; dz < w; dz++)
            for (int dx = 0; dx < w; dx++)
                set(level, x0 + dx, floorY + 1, z0 + dz, base);
        // walls: corner pillars, open sides, filled core
        for (int y = floorY + 2; y <= floorY + 1 + h; y++)
            for (int dz = 0; dz < w; dz++)
                for (int dx = 0; dx < w; dx++) {
                    // With w = 3 only cell (1,1) is inner and the edge-middle cells stay empty,
                    // giving the open sides. With w of 1 or 2 every cell is a corner.
                    boolean corner = (dx == 0 || dx == w - 1) && (dz == 0 || dz == w - 1);
                    boolean inner = dx > 0 && dx < w - 1 && dz > 0 && dz < w - 1;
                    if (corner) set(level, x0 + dx, y, z0 + dz, base);
                    else if (inner) set(level, x0 + dx, y, z0 + dz, body);
                }
        // roof
        int yt = floorY + 2 + h;
        // For floorY = 64 and h = 3 the plate is at 65, the walls at 66 to 68 and the roof at 69.
        // The core at floorY + 3 + h is within reach of clear() only while h is at most 13.
        for (int dz = 0; dz < w; dz++)
            for (int dx = 0; dx < w; dx++)
                set(level, x0 + dx, yt, z0 + dz, top);
        // turret core on top of the roof — carries the tower identity
        int cx = x0 + w / 2 - 1, cz = z0 + w / 2 - 1;
        BlockPos core = new BlockPos(cx, yt + 1, cz);
        // Placed with flags 3 rather than FLAGS, so neighbours are also notified.
        level.m_7731_(core, TdRegistry.TOWER_CORE.get().m_49966_(), 3);
        // Identity and range are set only if a TowerCoreBlockEntity was created at that position.
        if (level.m_7702_(core) instanceof TowerCoreBlockEntity be)
            be.set(def.id, lvl, (float) l.range);

        // accents from level 2 onwards
        if (lvl >= 2) {
            set(level, x0, yt + 1, z0, accent);
            set(level, x0 + w - 1, yt + 1, z0 + w - 1, accent);
        }
        // Accents accumulate, so level 3 and above has accents on all four top corners.
        if (lvl >= 3) {
            set(level, x0 + w - 1, yt + 1, z0, accent);
            set(level, x0, yt + 1, z0 + w - 1, accent);
        }
        // level 5 and up: golden roof corners
        if (lvl >= 5) {
            // From level 5 the gold replaces the four roof corners that were just laid.
            BlockState gold = Blocks.f_50074_.m_49966_();
            for (int[] c : new int[][]{{0, 0}, {w - 1, 0}, {0, w - 1}, {w - 1, w - 1}})
                set(level, x0 + c[0], yt, z0 + c[1], gold);
        }

        // build feedback at the tile centre
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, base),
                x0 + w / 2.0, floorY + 2, z0 + w / 2.0, 30, w / 3.0, 0.8, w / 3.0, 0.1);
        // A null player plays the sound to everyone nearby. Levels above 1 use a quieter sound,
        // and pitch rises 0.05 per level, e.g. level 4 gives 1.2.
        level.m_6263_(null, x0 + w / 2.0, floorY + 2, z0 + w / 2.0,
                lvl > 1 ? SoundEvents.f_11671_ : SoundEvents.f_12635_, SoundSource.BLOCKS,
                lvl > 1 ? 0.5f : 1f, 1f + lvl * 0.05f);
    }

    /** Empty the tile column above a tower cell. */
    public static void clear(ServerLevel level, int x0, int z0, int floorY, int size) {
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int y = floorY + 1; y <= floorY + MAX_HEIGHT; y++)
            for (int dz = 0; dz < size; dz++)
                for (int dx = 0; dx < size; dx++) {
                    BlockPos pos = new BlockPos(x0 + dx, y, z0 + dz);
                    // Only non-air cells are written, so an empty column causes no block updates.
                    if (!level.m_8055_(pos).m_60795_()) level.m_7731_(pos, air, FLAGS);
                }
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState s) {
        level.m_7731_(new BlockPos(x, y, z), s, FLAGS);
    }
}
