/*
 * Turns a building type, team and facing into a list of block parts at offsets from the building's
 * corner, with y 0 as the floor. Each type case calls shape helpers in a fixed order, all writing
 * through put into one insertion-ordered map keyed by position, so a later call replaces an
 * earlier part at the same spot; that is how ring layers recolour walls and door and window calls
 * cut into them. Team colour is chosen through team % 8 and looked up by block name. atStage then
 * maps a part to what it shows at a damage stage using a hash of its position, so the same part
 * always gets the same answer.
 */
package de.peldedor.command.battle;

import de.peldedor.command.play.Teams;
import de.peldedor.command.sim.battle.BuildingType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Procedural building geometry with the door on the side facing {@code front}. Each part is
 * marked structural or cosmetic.
 */
public final class Blueprints {
    private Blueprints() {}

    /**
     * rel is relative to the building's corner; structural separates load-bearing blocks from
     * decoration such as openings, windows and flags.
     */
    public record Part(BlockPos rel, BlockState state, boolean structural) {}

    /**
     * Types with no case return an empty list; the list follows the order in which positions were
     * first written.
     */
    public static List<Part> build(BuildingType type, int team, Direction front) {
        DyeColor dye = Teams.DYES[team % 8];
        Map<BlockPos, Part> m = new LinkedHashMap<>();
        int s = type.size;
        int h = type.height;
        switch (type) {
            case HQ -> {
                floor(m, s, Blocks.f_50387_.m_49966_());
                walls(m, s, 1, 5, Blocks.f_50222_.m_49966_(), Blocks.f_50225_.m_49966_());
                // Replaces the whole y 4 wall layer, corners included, with the team's concrete
                // band.
                ring(m, s, 4, color(dye, "concrete"));
                windows(m, s, 2, Blocks.f_50058_.m_49966_());
                // Cut after walls and ring so the opening is not refilled; width 3 from y 1 to 3.
                door(m, s, front, 3, 3);
                plane(m, s, 6, Blocks.f_50411_.m_49966_(), true);
                // The ring overwrites the roof's outer edge, and the crenels on y 7 then sit on
                // that border.
                ring(m, s, 6, Blocks.f_50222_.m_49966_());
                crenels(m, s, 7, Blocks.f_50222_.m_49966_());
                // Flags on opposite corners, poles from y 7 to 11.
                pole(m, 0, 0, 7, 11, dye);
                pole(m, s - 1, s - 1, 7, 11, dye);
                put(m, s / 2, 1, s / 2, Blocks.f_50729_.m_49966_(), true);
                // The banner sits directly above the centre block and is cosmetic.
                put(m, s / 2, 2, s / 2, color(dye, "banner"), false);
            }
            case BARRACKS -> {
                floor(m, s, Blocks.f_50741_.m_49966_());
                walls(m, s, 1, 4, Blocks.f_50741_.m_49966_(), Blocks.f_50005_.m_49966_());
                ring(m, s, 3, color(dye, "wool"));
                // w = 1 gives a single-block opening two high.
                door(m, s, front, 1, 2);
                plane(m, s, 5, Blocks.f_50399_.m_49966_(), true);
                pole(m, 0, 0, 5, 8, dye);
                put(m, s / 2, 1, s / 2, Blocks.f_50625_.m_49966_(), true);
                put(m, s / 2 + 1, 1, s / 2, Blocks.f_50322_.m_49966_(), false);
            }
            case WORKSHOP -> {
                floor(m, s, Blocks.f_50470_.m_49966_());
                walls(m, s, 1, 4, Blocks.f_50076_.m_49966_(), Blocks.f_152555_.m_49966_());
                ring(m, s, 3, color(dye, "terracotta"));
                door(m, s, front, 2, 3);
                plane(m, s, 5, Blocks.f_50405_.m_49966_(), true);
                // A column from y 5 to 8 in one corner, topped by a lit campfire at y 9.
                for (int y = 5; y <= 8; y++) put(m, 1, y, 1, Blocks.f_50076_.m_49966_(), true);
                put(m, 1, 9, 1, Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51228_, true), false);
                pole(m, s - 1, s - 1, 5, 8, dye);
                put(m, s / 2, 1, s / 2, Blocks.f_50620_.m_49966_(), true);
                put(m, s / 2 - 1, 1, s / 2, Blocks.f_50075_.m_49966_(), false);
            }
            case MINE -> {
                floor(m, s, Blocks.f_50652_.m_49966_());
                for (int y = 1; y <= 3; y++) {
                    // Four corner posts from y 1 to 3; walls only reach y 1, so the posts carry
                    // the roof at y 4.
                    for (int[] c : new int[][]{{0, 0}, {0, s - 1}, {s - 1, 0}, {s - 1, s - 1}}) {
                        put(m, c[0], y, c[1], Blocks.f_49999_.m_49966_(), true);
                    }
                }
                walls(m, s, 1, 1, Blocks.f_50652_.m_49966_(), Blocks.f_49999_.m_49966_());
                // The door is only one block high, matching the one-layer wall.
                door(m, s, front, 3, 1);
                ring(m, s, 4, Blocks.f_50705_.m_49966_());
                // The plane covers every position on y 4, so it replaces all of the ring just
                // placed.
                plane(m, s, 4, color(dye, "wool"), true);
                put(m, s / 2, 1, s / 2, Blocks.f_152598_.m_49966_(), true);
                put(m, 1, 1, 1, Blocks.f_49996_.m_49966_(), false);
                put(m, s - 2, 1, 1, Blocks.f_49995_.m_49966_(), false);
                put(m, 1, 1, s - 2, Blocks.f_49997_.m_49966_(), false);
                put(m, s - 2, 1, s - 2, Blocks.f_50089_.m_49966_(), false);
                put(m, s / 2, 5, s / 2, Blocks.f_50132_.m_49966_(), false);
                put(m, s / 2, 6, s / 2, color(dye, "wool"), false);
            }
            default -> {}
        }
        // A negative type height throws IllegalStateException after the layout is built.
        if (h < 0) throw new IllegalStateException();
        return new ArrayList<>(m.values());
    }

    static BlockState color(DyeColor c, String family) {
        // looks up "<colour>_<family>" by name, falling back when the block doesn't exist
        Block b = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", c.m_41065_() + "_" + family));
        // An unknown name makes the registry return its default block, which is caught here and
        // replaced by the fallback state.
        return b == Blocks.f_50016_ ? Blocks.f_50041_.m_49966_() : b.m_49966_();
    }

    static void put(Map<BlockPos, Part> m, int x, int y, int z, BlockState st, boolean structural) {
        // Replacing an existing key keeps that position's original place in the map's order.
        BlockPos p = new BlockPos(x, y, z);
        m.put(p, new Part(p, st, structural));
    }

    static void floor(Map<BlockPos, Part> m, int s, BlockState st) {
        for (int x = 0; x < s; x++) {
            for (int z = 0; z < s; z++) put(m, x, 0, z, st, true);
        }
    }

    /**
     * True on the outer square border of an s-by-s footprint.
     */
    static boolean edge(int s, int x, int z) { return x == 0 || z == 0 || x == s - 1 || z == s - 1; }

    static boolean corner(int s, int x, int z) { return (x == 0 || x == s - 1) && (z == 0 || z == s - 1); }

    /**
     * Fills y0 through y1 inclusive along the border, with the four corner columns taking the
     * separate corner state.
     */
    static void walls(Map<BlockPos, Part> m, int s, int y0, int y1, BlockState wall, BlockState corner) {
        for (int y = y0; y <= y1; y++) {
            for (int x = 0; x < s; x++) {
                for (int z = 0; z < s; z++) {
                    if (edge(s, x, z)) put(m, x, y, z, corner(s, x, z) ? corner : wall, true);
                }
            }
        }
    }

    static void ring(Map<BlockPos, Part> m, int s, int y, BlockState st) {
        for (int x = 0; x < s; x++) {
            for (int z = 0; z < s; z++) {
                if (edge(s, x, z)) put(m, x, y, z, st, true);
            }
        }
    }

    static void plane(Map<BlockPos, Part> m, int s, int y, BlockState st, boolean structural) {
        for (int x = 0; x < s; x++) {
            for (int z = 0; z < s; z++) put(m, x, y, z, st, structural);
        }
    }

    /**
     * Keeps border blocks where x + z is even; for s = 9 every corner qualifies, but for an even s
     * two corners are skipped.
     */
    static void crenels(Map<BlockPos, Part> m, int s, int y, BlockState st) {
        for (int x = 0; x < s; x++) {
            for (int z = 0; z < s; z++) {
                if (edge(s, x, z) && (x + z) % 2 == 0) put(m, x, y, z, st, true);
            }
        }
    }

    /** Windows at height y on every second block along each side — cosmetic. */
    static void windows(Map<BlockPos, Part> m, int s, int y, BlockState st) {
        // Starting at 2 and stopping before s - 2 keeps corners and their neighbours solid; for s
        // = 9 windows land at 2, 4 and 6.
        for (int x = 2; x < s - 2; x += 2) {
            put(m, x, y, 0, st, false);
            put(m, x, y, s - 1, st, false);
        }
        for (int z = 2; z < s - 2; z += 2) {
            put(m, 0, y, z, st, false);
            put(m, s - 1, y, z, st, false);
        }
    }

    /** Door opening of width w and height dh, centred on the side facing {@code front}. */
    static void door(Map<BlockPos, Part> m, int s, Direction front, int w, int dh) {
        int mid = s / 2;
        // k runs from -(w / 2) to w / 2, so w = 3 covers mid - 1 to mid + 1, and w = 2 also covers
        // three blocks.
        for (int k = -(w / 2); k <= w / 2; k++) {
            for (int y = 1; y <= dh; y++) {
                int x, z;
                switch (front) {
                    case NORTH -> { x = mid + k; z = 0; }
                    case SOUTH -> { x = mid + k; z = s - 1; }
                    case WEST -> { x = 0; z = mid + k; }
                    // EAST and any other direction put the door on the x = s - 1 side.
                    default -> { x = s - 1; z = mid + k; }
                }
                put(m, x, y, z, Blocks.f_50016_.m_49966_(), false);
            }
        }
    }

    /**
     * The pole runs y0 to y1; the 2×2 flag hangs at the top two levels and extends toward the
     * footprint's inside in x.
     */
    static void pole(Map<BlockPos, Part> m, int x, int z, int y0, int y1, DyeColor dye) {
        for (int y = y0; y <= y1; y++) put(m, x, y, z, Blocks.f_50132_.m_49966_(), false);
        BlockState wool = color(dye, "wool");
        int dx = x == 0 ? 1 : -1;
        put(m, x + dx, y1, z, wool, false);
        put(m, x + dx, y1 - 1, z, wool, false);
        put(m, x + 2 * dx, y1, z, wool, false);
        put(m, x + 2 * dx, y1 - 1, z, wool, false);
    }

    // --- damage stages (deterministic per block → consistent across clients) ---

    static int hash(BlockPos p) {
        // Multiplications may overflow and wrap, which is fine since the result only needs to be
        // fixed per position.
        int h = p.m_123341_() * 73856093 ^ p.m_123342_() * 19349663 ^ p.m_123343_() * 83492791;
        h ^= h >>> 13; h *= 0x5bd1e995; h ^= h >>> 15;
        // Clearing the sign bit keeps the value non-negative, so every % below yields 0 or more.
        return h & 0x7fffffff;
    }

    /**
     * The block a part shows at a damage stage: 0 = intact, 1 = lightly damaged,
     * 2 = heavily damaged, 3 = rubble. The floor layer is never changed.
     */
    public static BlockState atStage(Part part, int stage) {
        BlockState st = part.state();
        // Stage 0 and the floor layer return the part unchanged.
        if (stage == 0 || part.rel().m_123342_() == 0) return st;
        int h = hash(part.rel());
        if (stage == 3) {                  // smouldering rubble
            // At stage 3, non-air parts on y 1 whose hash is not a multiple of 3 become rubble
            // chosen by h % 4: 0 and 1 pick their own blocks, 2 and 3 share the third.
            if (part.rel().m_123342_() == 1 && h % 3 != 0 && !st.m_60795_()) {
                return switch (h % 4) {
                    case 0 -> Blocks.f_49994_.m_49966_();
                    case 1 -> Blocks.f_50546_.m_49966_();
                    default -> Blocks.f_50652_.m_49966_();
                };
            }
            // One in five non-air parts on y 2 stay as a different block; everything else at stage
            // 3 is removed.
            if (part.rel().m_123342_() == 2 && h % 5 == 0 && !st.m_60795_()) return Blocks.f_50409_.m_49966_();
            return Blocks.f_50016_.m_49966_();
        }
        // Openings and other air parts stay air at stages 1 and 2.
        if (st.m_60795_()) return st;
        // Stage 2 also removes about one in nine parts above y 1.
        if (stage == 2 && h % 9 == 0 && part.rel().m_123342_() > 1) {
            return Blocks.f_50016_.m_49966_();
        }
        // cracked shell (damaged): heavier at stage 2
        boolean dmg = stage == 1 ? h % 5 == 0 : h % 5 < 2;
        if (!dmg) return st;
        Block b = st.m_60734_();
        // Damaged parts swap to a matching damaged block: the HQ wall and corner blocks share one,
        // and window parts simply vanish.
        if (b == Blocks.f_50222_ || b == Blocks.f_50225_) return Blocks.f_50224_.m_49966_();
        if (b == Blocks.f_50076_) return Blocks.f_50079_.m_49966_();
        if (b == Blocks.f_50741_ || b == Blocks.f_50705_) return Blocks.f_50049_.m_49966_();
        if (b == Blocks.f_50058_) return Blocks.f_50016_.m_49966_();
        if (b == Blocks.f_50652_) return Blocks.f_50079_.m_49966_();
        if (b instanceof SlabBlock) {
            // Slabs stay at stage 1 and are removed at stage 2.
            return stage == 2 ? Blocks.f_50016_.m_49966_() : st;
        }
        return st;
    }
}
