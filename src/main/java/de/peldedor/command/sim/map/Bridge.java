/*
 * Describes one axis-aligned bridge as a strip of stations s0..s1 along X or Z around a fixed
 * cross coordinate c, and writes its blocks into a VoxelSink. The constructor derives slab
 * thickness, truss height, pier spacing and segment length from the style, and sets inclusive tile
 * bounds for the feature lookup. Placement works per station: isPier picks pier stations, arch
 * measures the distance to the nearest pier, and stampRange lays deck, underside, arch, edge work
 * and piers for every lateral offset. stamp covers the whole span, while stampSegment writes one
 * segLen-long slice.
 */
package de.peldedor.command.sim.map;

import java.util.BitSet;

/**
 * A bridge/viaduct feature. Axis-aligned along X or Z; deckY is the walkable deck.
 */
public final class Bridge extends Feature {
    public final int id;
    public final Style style;
    public final Over over;
    public final boolean alongX;   //< deck runs parallel to X axis?
    public final int c;            //< constant coordinate (the other axis)
    /**
     * Inclusive, and stored ordered so s0 <= s1 whichever order the caller passes them.
     */
    public final int s0, s1;       //< station range
    public final int approach;
    public final int deckY;
    /**
     * The deck covers lateral offsets -hw..hw, so it is 2*hw+1 tiles wide, and the two outer
     * offsets carry the edge blocks.
     */
    public final int hw;           //< half-width
    public final int thickness;    //< deck slab thickness
    public final int headroom;     //< truss height above the deck
    /**
     * Stations per pier period; zero or less turns piers off entirely, as for SKY bridges and
     * every bridge over VOID.
     */
    public int pierSpacing;
    public final int segLen;       //< segment length for stampSegment
    public final boolean navigableBelow;
    public int allowedMask;
    public int underClearance = 255;
    /**
     * Indexed by station offset from s0, not by absolute station.
     */
    public final BitSet noPier = new BitSet();     //< stations never given columns

    public enum Style { WOOD, STONE, STEEL, SKY, WIDE }
    public enum Over { WATER, CANYON, VOID }

    public Bridge(int id, Style style, Over over, boolean alongX, int c, int s0, int s1, int approach,
                  int deckY, int hw, boolean navigableBelow) {
        this.id = id;
        this.style = style;
        this.over = over;
        this.alongX = alongX;
        this.c = c;
        this.s0 = Math.min(s0, s1);
        this.s1 = Math.max(s0, s1);
        this.approach = approach;
        this.deckY = deckY;
        this.hw = hw;
        this.thickness = (style == Style.STONE || style == Style.WIDE) ? 2 : 1;
        // Only the steel branches of stampRange read headroom; other styles keep 255.
        this.headroom = style == Style.STEEL ? 8 : 255;
        this.pierSpacing = switch (style) {
            case WOOD -> 7;
            case STONE, WIDE -> 13;
            case STEEL -> 16;
            case SKY -> 0;
        };
        // Over VOID the style's spacing is dropped, so isPier returns false for every station.
        if (over == Over.VOID) pierSpacing = 0;
        this.segLen = style == Style.STEEL ? 8 : 6;
        this.navigableBelow = navigableBelow;
        this.layer = L_BRIDGE;
        // Bounds reach one tile past each deck edge across the axis and span s0..s1 along it.
        int hs = hw + 1;
        if (alongX) bounds(this.s0, c - hs, this.s1, c + hs);
        else bounds(c - hs, this.s0, c + hs, this.s1);
    }

    /** Walkable width across the deck. */
    public int clearWidth() { return 2 * hw - 1; }
    public int length() { return s1 - s0 + 1; }
    /**
     * Ceiling division: length 20 with segLen 6 gives 4 segments, the last holding 2 stations.
     */
    public int segments() { return (length() + segLen - 1) / segLen; }
    /**
     * Clamped so stations outside s0..s1 map to the first or last segment.
     */
    public int segmentOf(int s) { return Math.max(0, Math.min(segments() - 1, (s - s0) / segLen)); }
    public int maxHp() { return switch (style) { case WOOD -> 60; case STONE -> 160; case WIDE -> 200; case STEEL -> 220; case SKY -> 40; }; }

    /**
     * s is the station along the bridge axis and t the signed offset across it from c.
     */
    public int wx(int s, int t) { return alongX ? s : c + t; }
    public int wz(int s, int t) { return alongX ? c + t : s; }

    public int[] endA() { return endA(0); }
    public int[] endB() { return endB(0); }

    /** Approach anchors {@code back} stations outside the deck. */
    public int[] endA(int back) { return new int[]{wx(s0 - 1 - back, 0), wz(s0 - 1 - back, 0)}; }
    /**
     * Both ends give the centerline tile back+1 stations before s0 or after s1.
     */
    public int[] endB(int back) { return new int[]{wx(s1 + 1 + back, 0), wz(s1 + 1 + back, 0)}; }

    /**
     * Bridges shorter than pierSpacing+4 stations get no piers. Piers sit where the offset modulo
     * spacing equals spacing/2, two stations wide for non-wood styles, never within 3 stations of
     * either end. Example: stone, 30 stations, spacing 13, mid 6 gives piers at offsets 6, 7, 19
     * and 20.
     */
    boolean isPier(int s) {
        if (pierSpacing <= 0 || length() < pierSpacing + 4) return false;
        if (noPier.get(s - s0)) return false;
        int k = (s - s0) % pierSpacing;
        int mid = pierSpacing / 2;
        boolean on = k == mid || (style != Style.WOOD && k == mid + 1);
        return on && s - s0 >= 3 && s1 - s >= 3;
    }

    /** Stone-arch depth below the deck, deepest next to piers. */
    int arch(int s) {
        // Searches up to 4 stations each way for the nearest pier: depth 3 at a pier, 2 one away,
        // 1 two away, 0 from three on.
        if (style != Style.STONE) return 0;
        int best = 99;
        for (int q = s - 4; q <= s + 4; q++)
            if (q >= s0 && q <= s1 && isPier(q)) best = Math.min(best, Math.abs(q - s));
        return best > 3 ? 0 : 3 - best;
    }

    /**
     * Lowest block of slab plus arch at station s.
     */
    public int bottomY(int s) { return deckY - thickness + 1 - arch(s); }

    @Override
    public void stamp(MapPlan plan, VoxelSink sink) { stampRange(plan, sink, s0, s1); }

    public void stampSegment(MapPlan plan, VoxelSink sink, int seg) {
        // Example: s0 10, segLen 6, seg 2 covers stations 22..27; the last segment's end is
        // clamped to s1.
        int a = s0 + seg * segLen;
        stampRange(plan, sink, a, Math.min(s1, a + segLen - 1));
    }

    private void stampRange(MapPlan plan, VoxelSink sink, int from, int to) {
        BlockKind deck, rail, under;
        // SKY falls to the default branch: sky deck with wood rails.
        switch (style) {
            case WOOD -> { deck = BlockKind.WOOD_DECK; rail = BlockKind.WOOD_RAIL; under = BlockKind.WOOD_BEAM; }
            case STONE, WIDE -> { deck = BlockKind.STONE_DECK; rail = BlockKind.STONE_PARAPET; under = BlockKind.STONE_ARCH; }
            case STEEL -> { deck = BlockKind.STEEL_DECK; rail = BlockKind.STEEL_RAIL; under = BlockKind.STEEL_BEAM; }
            default -> { deck = BlockKind.SKY_DECK; rail = BlockKind.WOOD_RAIL; under = BlockKind.SKY_POST; }
        }
        for (int s = from; s <= to; s++) {
            boolean pier = isPier(s);
            for (int t = -hw; t <= hw; t++) {
                int x = wx(s, t), z = wz(s, t);
                // The slab fills thickness layers ending at deckY; only the top layer is deck, and
                // the lower one of stone and wide bridges gets the underside block.
                for (int y = deckY - thickness + 1; y <= deckY; y++) {
                    sink.set(x, y, z, y == deckY ? deck : under);
                }
                int a = arch(s);
                // The arch hangs a blocks directly below the slab.
                for (int y = deckY - thickness; y > deckY - thickness - a; y--) sink.set(x, y, z, under);
                boolean edge = Math.abs(t) == hw;
                if (edge) {
                    if (style == Style.STEEL) {
                        // Steel edges get a truss column headroom tall, a beam on top of it and a
                        // beam under the deck edge.
                        for (int y = deckY + 1; y <= deckY + headroom; y++) sink.set(x, y, z, BlockKind.STEEL_TRUSS);
                        sink.set(x, deckY + headroom + 1, z, BlockKind.STEEL_BEAM);
                        sink.set(x, deckY - 1, z, BlockKind.STEEL_BEAM);
                    } else if (style == Style.SKY) {
                        // posts with a lamp on top and a rope below every 6 stations
                        boolean post = (s - s0) % 6 == 0;
                        sink.set(x, deckY + 1, z, post ? BlockKind.SKY_POST : rail);
                        if (post) {
                            sink.set(x, deckY + 2, z, BlockKind.SKY_POST);
                            sink.set(x, deckY + 3, z, BlockKind.LAMP);
                            sink.set(x, deckY - 1, z, BlockKind.SKY_POST);
                            sink.set(x, deckY - 2, z, BlockKind.SKY_ROPE);
                        }
                    } else {
                        sink.set(x, deckY + 1, z, rail);
                        if (style == Style.WOOD) sink.set(x, deckY - 1, z, under);
                        // Lamp above the rail at station offsets 6, 18, 30 and so on.
                        if ((s - s0) % 12 == 6) sink.set(x, deckY + 2, z, BlockKind.LAMP);
                    }
                } else if (style == Style.STEEL && (s - s0) % 4 == 0) {
                    // Interior steel tiles get a beam at truss-top height every fourth station.
                    sink.set(x, deckY + headroom + 1, z, BlockKind.STEEL_BEAM);
                }
                // Piers go only on interior offsets, so the edge blocks stay in place.
                if (pier && !edge) {
                    int i = plan.in(x, z) ? plan.idx(x, z) : -1;
                    // The pier runs down to terrain height and stops one above it since the loop
                    // is exclusive; off-plan or NONE columns use 40 below the deck.
                    int floor = (i < 0 || plan.height[i] == MapPlan.NONE) ? deckY - 40 : plan.height[i];
                    BlockKind p = style == Style.WOOD ? BlockKind.WOOD_POST
                            : style == Style.STEEL ? BlockKind.STEEL_BEAM : BlockKind.STONE_PILLAR;
                    // Written after the arch in the same column, so pier blocks are set over the
                    // arch's y range too.
                    for (int y = deckY - thickness; y > floor; y--) sink.set(x, y, z, p);
                }
            }
        }
    }
}
