package de.peldedor.command.sim.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A placed structure: footprint, type, capture radius and its block stamp.
 */
public final class Structure extends Feature {

    public enum Type {
        WATCHTOWER(true, 0),
        RUIN(false, 0),
        OIL_DERRICK(true, 20),
        TRADE_POST(true, 10),
        CITY_BUILDING(false, 0),
        /** Key building of a city district; capturable. */
        CITY_KEY(true, 12),
        HOUSE(false, 0),
        VILLAGE_HALL(true, 8),
        WELL(false, 0),
        FARM(false, 0),
        BANDIT_CAMP(false, 0),
        RELIC_ALTAR(false, 0),
        MERCHANT_CAMP(false, 0),
        TREASURE(false, 0),
        SUPPLY_DEPOT(false, 0),
        FOUNTAIN(false, 0);

        public final boolean capturable;
        /** Income while held. */
        public final int income;

        Type(boolean capturable, int income) {
            this.capturable = capturable;
            this.income = income;
        }

        public boolean solid() {
            return switch (this) {
                // The listed types are non-solid. Every other type, including newly added ones,
                // counts as solid.
                case FARM, TREASURE, BANDIT_CAMP, MERCHANT_CAMP, RELIC_ALTAR -> false;
                default -> true;
            };
        }
    }

    public final int id;
    public final Type type;
    public final int x0, z0, x1, z1, baseY, height;
    /** Variant bits: wall style, damage, roof vent and which corner is damaged. */
    public final int variant;
    /** 0 = along X, 1 = along Z. */
    public final int orient;
    public int captureRadius;
    /** Accent block recorded from the stamp. */
    public record AccentSlot(int x, int y, int z, BlockKind kind) {}
    public final List<AccentSlot> accents = new ArrayList<>();
    /** Top of the flag pole, set by the stamp. */
    public int[] flagTop;

    public Structure(int id, Type type, int x0, int z0, int x1, int z1, int baseY, int height, int variant, int orient) {
        this.id = id;
        this.type = type;
        // Corners may be passed in any order. Afterwards x0 <= x1 and z0 <= z1 always hold.
        this.x0 = Math.min(x0, x1);
        this.z0 = Math.min(z0, z1);
        this.x1 = Math.max(x0, x1);
        this.z1 = Math.max(z0, z1);
        this.baseY = baseY;
        this.height = height;
        this.variant = variant;
        this.orient = orient;
        // TREASURE alone gets layer 10; every other type gets 20.
        this.layer = (type == Type.TREASURE) ? 10 : 20;
        // The bounds reach 5 past the footprint. Parts stamped outside the footprint must stay
        // within that margin: banners, roof and deck overhangs, and the derrick tank out to x1 + 4
        // or z1 + 4.
        bounds(this.x0 - 5, this.z0 - 5, this.x1 + 5, this.z1 + 5);
        // Half the longer side plus 7. For example, x 10..20 and z 5..11 give 10 / 2 + 7 = 12. The
        // field stays writable after construction.
        this.captureRadius = Math.max(this.x1 - this.x0, this.z1 - this.z0) / 2 + 7;
    }

    public int cx() { return (x0 + x1) / 2; }
    public int cz() { return (z0 + z1) / 2; }
    public int width() { return x1 - x0 + 1; }
    public int depth() { return z1 - z0 + 1; }

    /** Runs the structure's stamp once against a recorder to collect accents. */
    public void computeAccents(MapPlan plan) {
        // Clearing first keeps repeated calls from piling up old slots.
        accents.clear();
        VoxelSink rec = new VoxelSink() {
            @Override public void set(int x, int y, int z, BlockKind k) {
                if (k.isAccent()) accents.add(new AccentSlot(x, y, z, k));
            }
            // Reports every cell as air, so any stamp step that tests isAir behaves as on empty
            // ground.
            @Override public boolean isAir(int x, int y, int z) { return true; }
        };
        // Besides feeding the recorder, stamping also sets flagTop.
        stamp(plan, rec);
        LinkedHashMap<Long, AccentSlot> uniq = new LinkedHashMap<>();
        for (AccentSlot a : accents) {
            // Keys pack x into the bits from 40 up, y from 20 and z into the low 20 bits.
            // LinkedHashMap keeps each position where it was first seen, but a later slot at the
            // same key replaces the stored kind.
            uniq.put(((long) a.x() << 40) ^ ((long) a.y() << 20) ^ (a.z() & 0xFFFFF), a);
        }
        accents.clear();
        accents.addAll(uniq.values());
    }

    @Override
    public void stamp(MapPlan plan, VoxelSink s) {
        // A new Rng is made on every call from the plan seed, id and type only, so every stamp of
        // this structure starts from the same seed. computeAccents and the real stamp therefore
        // make the same random choices.
        Rng r = new Rng(Rng.hash(plan.usedSeed, id, type.ordinal()));
        switch (type) {
            case FARM -> farm(s);
            case TREASURE -> treasure(s);
            case BANDIT_CAMP -> banditCamp(s, r);
            case MERCHANT_CAMP -> merchantCamp(s);
            case RELIC_ALTAR -> altar(s);
            case CITY_BUILDING, CITY_KEY -> cityBuilding(s, r, type == Type.CITY_KEY);
            case HOUSE, VILLAGE_HALL -> house(s, r, type == Type.VILLAGE_HALL);
            case WELL -> well(s);
            case WATCHTOWER -> tower(s);
            case OIL_DERRICK -> derrick(s);
            case TRADE_POST -> tradePost(s);
            case SUPPLY_DEPOT -> depot(s, r);
            case RUIN -> ruin(s, r);
            case FOUNTAIN -> fountain(s);
        }
    }

    // ---- shared primitives ---------------------------------------------------

    private void foundation(VoxelSink s, BlockKind k) {
        // Fills four layers, baseY - 3 up to baseY.
        s.fill(x0, baseY - 3, z0, x1, baseY, z1, k);
    }

    /**
     * True for any cell on the footprint edge. Callers only pass cells inside the footprint.
     */
    private boolean perimeter(int x, int z) { return x == x0 || x == x1 || z == z0 || z == z1; }

    private boolean corner(int x, int z) { return (x == x0 || x == x1) && (z == z0 || z == z1); }

    /** Flag pole at (x, y, z) with a 3x2 accent pennant; records flagTop. */
    private void flag(VoxelSink s, int x, int y, int z, int poleHeight) {
        for (int i = 0; i < poleHeight; i++) s.set(x, y + i, z, BlockKind.FENCE);
        int top = y + poleHeight - 1;
        boolean alongX = orient == 0;
        for (int i = 1; i <= 3; i++) {
            for (int j = 0; j < 2; j++) {
                // The pennant is 3 long and reaches 1 to 3 blocks from the pole along the orient
                // axis. It is 2 rows tall, hanging from the top down.
                s.set(alongX ? x + i : x, top - j, alongX ? z : z + i, BlockKind.ACCENT_WOOL);
            }
        }
        // This is overwritten by each flag call. Only CITY_KEY, VILLAGE_HALL, WATCHTOWER,
        // OIL_DERRICK and TRADE_POST call flag, so for other types flagTop stays null.
        flagTop = new int[]{x, top, z};
    }

    // ---- city building -------------------------------------------------------

    /** Multi-story city building: perimeter walls with windows and floor bands,
     *  doors on two opposite walls, interior floors every four levels and a flat
     *  roof. CITY_KEY adds banner strips and a flag; damaged variants lose a
     *  stepped bite at one top corner and get rubble at its foot. */
    private void cityBuilding(VoxelSink s, Rng r, boolean key) {
        foundation(s, BlockKind.U_FLOOR);
        int H = height;
        // Variant bits used here: 1 picks the wall, 2 marks damage (ignored for CITY_KEY), 4 adds
        // the roof vent, and 8 and 16 pick the damaged corner.
        BlockKind wall = (variant & 1) == 0 ? BlockKind.U_WALL : BlockKind.U_WALL2;
        boolean damaged = !key && (variant & 2) != 0;
        // Door centred on the two walls facing across the orient axis.
        int doorA = orient == 0 ? cx() : cz();
        for (int y = baseY + 1; y <= baseY + H; y++) {
            int fy = y - baseY;
            for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
                if (!perimeter(x, z)) {
                    // Interior: intermediate floor slabs.
                    if (fy % 4 == 0) s.set(x, y, z, BlockKind.U_FLOOR);
                    continue;
                }
                // Position along the current wall. Where along % 3 is 0, the column stays solid,
                // leaving a pier between windows.
                int along = (x == x0 || x == x1) ? z - z0 : x - x0;
                BlockKind k;
                if (corner(x, z) || fy % 4 == 0) {
                    k = BlockKind.U_TRIM;                    // quoins + floor bands
                } else if (fy % 4 >= 2 && along % 3 != 0) {
                    k = BlockKind.U_WINDOW;                  // upper windows
                } else {
                    k = wall;
                }
                // The key band is applied after the trim choice, so it also covers the corners at
                // level 4.
                if (key && fy == 4) k = BlockKind.ACCENT_CONCRETE;   // accent band
                // Door opening, 3 wide, 2 tall.
                boolean door = fy <= 2 && ((orient == 0 && (z == z0 || z == z1)) ? Math.abs(x - doorA) <= 1
                        : (orient == 1 && (x == x0 || x == x1)) && Math.abs(z - doorA) <= 1);
                if (door) k = (fy == 1 && key) ? BlockKind.AIR : BlockKind.AIR;
                s.set(x, y, z, k);
            }
        }
        // Roof slab with a trim edge.
        int ry = baseY + H + 1;
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            s.set(x, ry, z, perimeter(x, z) ? BlockKind.U_TRIM : BlockKind.U_ROOF);
        }
        if (key) {
            // Banner strips beside the doors + flag above the roof.
            for (int d = -2; d <= 2; d++) {
                if (orient == 0) {
                    s.set(doorA + d, baseY + 3, z0 - 1, BlockKind.ACCENT_WOOL);
                    s.set(doorA + d, baseY + 3, z1 + 1, BlockKind.ACCENT_WOOL);
                } else {
                    s.set(x0 - 1, baseY + 3, doorA + d, BlockKind.ACCENT_WOOL);
                    s.set(x1 + 1, baseY + 3, doorA + d, BlockKind.ACCENT_WOOL);
                }
            }
            flag(s, cx(), ry + 1, cz(), 5);
        } else if ((variant & 4) != 0 && width() > 6 && depth() > 6) {
            s.fill(cx() - 1, ry + 1, cz() - 1, cx(), ry + 2, cz(), BlockKind.METAL); // roof vent
        }
        if (damaged) {
            int cxn = (variant & 8) == 0 ? x0 : x1, czn = (variant & 16) == 0 ? z0 : z1;
            int bite = 2 + r.nextInt(3);
            // The loop runs from the roof down to the deepest level the bite can reach, 2 * bite
            // below the wall top.
            for (int y = baseY + H + 1; y > baseY + H - bite * 2; y--)
                for (int d = 0; d <= bite; d++) for (int e = 0; e <= bite - d; e++) {
                    int x = cxn == x0 ? x0 + d : x1 - d, z = czn == z0 ? z0 + e : z1 - e;
                    // Stepped corner bite, up to 2*bite deep.
                    if (y > baseY + H - (bite - d - e) * 2) s.set(x, y, z, BlockKind.AIR);
                }
            // Four rubble blocks land at ground level within 3 blocks of the bitten corner.
            // Positions may repeat.
            for (int i = 0; i < 4; i++) {
                int x = cxn == x0 ? x0 + r.nextInt(3) : x1 - r.nextInt(3);
                int z = czn == z0 ? z0 + r.nextInt(3) : z1 - r.nextInt(3);
                s.set(x, baseY + 1, z, BlockKind.RUBBLE);
            }
        }
    }

    /** Square basin with a parapet and a lamp-topped center pillar. */
    private void fountain(VoxelSink s) {
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            s.set(x, baseY, z, perimeter(x, z) ? BlockKind.U_TRIM : BlockKind.WATER);
            if (perimeter(x, z)) s.set(x, baseY + 1, z, BlockKind.STONE_PARAPET);
        }
        s.set(cx(), baseY + 1, cz(), BlockKind.PILLAR);
        s.set(cx(), baseY + 2, cz(), BlockKind.PILLAR);
        s.set(cx(), baseY + 3, cz(), BlockKind.LAMP);
    }

    // ---- house ---------------------------------------------------------------

    /** House with a gable roof whose ridge follows the orient axis. VILLAGE_HALL
     *  walls are 5 tall (else 4) and get accent banners and a flag; plain houses
     *  sometimes get a chimney. */
    private void house(VoxelSink s, Rng r, boolean hall) {
        foundation(s, BlockKind.R_FOUNDATION);
        int wallH = hall ? 5 : 4;
        boolean ridgeX = orient == 0;           // ridge runs along X
        int door = ridgeX ? cx() : cz();
        // Walls + floor; windows and doors on the long sides.
        for (int y = baseY + 1; y <= baseY + wallH; y++) {
            int fy = y - baseY;
            for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
                if (!perimeter(x, z)) {
                    // The guard writes the floor layer once, replacing the foundation top inside
                    // the walls only.
                    if (y == baseY + 1) s.set(x, baseY, z, BlockKind.R_FLOOR);
                    continue;
                }
                BlockKind k = corner(x, z) ? BlockKind.R_TRIM : BlockKind.R_WALL;
                int along = ridgeX ? (x - x0) : (z - z0);
                boolean longSide = ridgeX ? (z == z0 || z == z1) : (x == x0 || x == x1);
                // Windows sit on level 2 of the long sides where along % 3 is 2.
                if (longSide && fy == 2 && (along % 3 == 2) && !corner(x, z)) k = BlockKind.U_WINDOW;
                // Door opening, 2 tall, on both long sides.
                if (longSide && fy <= 2 && (ridgeX ? x : z) == door) k = BlockKind.AIR;
                // This runs after the door and window rules, but those only touch levels 1 and 2,
                // so the band never hides them.
                if (fy == wallH && !corner(x, z)) k = BlockKind.R_TRIM;  // under-eave band
                s.set(x, y, z, k);
            }
        }
        // Gable roof with a one-block overhang.
        int lo = ridgeX ? z0 - 1 : x0 - 1, hi = ridgeX ? z1 + 1 : x1 + 1;    // span across the ridge, with overhang
        int a0 = ridgeX ? x0 - 1 : z0 - 1, a1 = ridgeX ? x1 + 1 : z1 + 1;
        int base = baseY + wallH + 1;
        // Each level steps one row inward from both sides and stops when the rows cross. With an
        // odd span there is a single ridge row. For example, z0 = 0 and z1 = 6 give lo = -1 and hi
        // = 7, with the ridge at row 3 on level base + 4. With an even span, the last level has
        // two facing slopes and no ridge top.
        for (int i = 0; lo + i <= hi - i; i++) {
            int y = base + i;
            for (int a = a0; a <= a1; a++) {
                if (lo + i == hi - i) {       // ridge row
                    put(s, ridgeX, a, lo + i, y, BlockKind.R_ROOF_TOP);
                } else {
                    put(s, ridgeX, a, lo + i, y, ridgeX ? BlockKind.R_ROOF_S : BlockKind.R_ROOF_E);
                    put(s, ridgeX, a, hi - i, y, ridgeX ? BlockKind.R_ROOF_N : BlockKind.R_ROOF_W);
                }
            }
            for (int g = lo + i + 1; g <= hi - i - 1; g++) {             // gable end walls
                // Gable fill only between the walls, strictly inside the wall rows, under the
                // slopes.
                if (g > lo + 1 && g < hi - 1) {
                    put(s, ridgeX, ridgeX ? x0 : z0, g, y, BlockKind.R_WALL);
                    put(s, ridgeX, ridgeX ? x1 : z1, g, y, BlockKind.R_WALL);
                }
            }
        }
        // Hall: accent banners beside both doors, plus a flag on the roof.
        if (hall) {
            for (int side = 0; side < 2; side++) for (int d = -1; d <= 1; d += 2) {
                int a = door + d * 2;
                for (int y = baseY + 2; y <= baseY + 4; y++) {
                    if (ridgeX) s.set(a, y, side == 0 ? z0 - 1 : z1 + 1, BlockKind.ACCENT_WOOL);
                    else s.set(side == 0 ? x0 - 1 : x1 + 1, y, a, BlockKind.ACCENT_WOOL);
                }
            }
            // With an odd span this is the ridge level, so the pole starts just above the ridge on
            // the gable end wall line.
            int topY = base + (hi - lo) / 2;
            flag(s, ridgeX ? x0 : cx(), topY + 1, ridgeX ? cz() : z0, 4);
        } else if (r.nextInt(3) == 0) {
            // Chimney stub.
            int cxh = ridgeX ? x0 + 1 : cx(), czh = ridgeX ? cz() : z0 + 1;
            // The stub rises from the eaves to one block above the ridge level.
            for (int y = baseY + wallH + 1; y <= base + (hi - lo) / 2 + 1; y++) s.set(cxh, y, czh, BlockKind.R_FOUNDATION);
        }
    }

    /**
     * Maps the along and across coordinates to world x and z, based on the ridge direction.
     */
    private static void put(VoxelSink s, boolean ridgeX, int along, int across, int y, BlockKind k) {
        if (ridgeX) s.set(along, y, across, k); else s.set(across, y, along, k);
    }

    private void well(VoxelSink s) {
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            boolean edge = perimeter(x, z);
            // Water is 2 deep, with a solid bottom at baseY - 2.
            s.set(x, baseY, z, edge ? BlockKind.R_FOUNDATION : BlockKind.WATER);
            s.set(x, baseY - 1, z, edge ? BlockKind.R_FOUNDATION : BlockKind.WATER);
            s.set(x, baseY - 2, z, BlockKind.R_FOUNDATION);
            if (edge) s.set(x, baseY + 1, z, BlockKind.R_FOUNDATION);
            if (corner(x, z)) {
                s.set(x, baseY + 2, z, BlockKind.FENCE);
                s.set(x, baseY + 3, z, BlockKind.FENCE);
            }
            // The canopy covers the whole footprint, resting on the 2-high corner fences.
            s.set(x, baseY + 4, z, BlockKind.R_ROOF_TOP);   // canopy
        }
    }

    private void farm(VoxelSink s) {
        boolean alongX = orient == 0;
        // The irrigation channel runs along the orient axis through the centre row.
        int mid = alongX ? cz() : cx();
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            if (perimeter(x, z)) {
                s.set(x, baseY, z, BlockKind.R_TRIM);       // border frame
            } else if ((alongX ? z : x) == mid) {
                s.set(x, baseY, z, BlockKind.WATER);        // irrigation channel
                s.set(x, baseY - 1, z, BlockKind.R_FOUNDATION);
            } else {
                s.set(x, baseY, z, BlockKind.TOP_FARMLAND);
                s.set(x, baseY + 1, z, BlockKind.CROP);     // crops
            }
        }
    }

    // ---- watchtower ----------------------------------------------------------

    private void tower(VoxelSink s) {
        foundation(s, BlockKind.STONE_DECK);
        int H = height;
        // Tall stone shell: slitted arch walls, corner pillars.
        for (int y = baseY + 1; y <= baseY + H; y++) {
            for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
                if (!perimeter(x, z)) continue;
                BlockKind k = corner(x, z) ? BlockKind.STONE_PILLAR : BlockKind.STONE_ARCH;
                // The accent band sits 3 levels below the top, except at the corners.
                if (y - baseY == H - 3 && !corner(x, z)) k = BlockKind.ACCENT_TERRACOTTA; // accent band
                // Slits are on levels 3, 8, 13 and so on, only in the centre column of each wall.
                if ((y - baseY) % 5 == 3 && !corner(x, z)
                        && (x == cx() || z == cz())) k = BlockKind.AIR;                    // slits at mid-wall
                s.set(x, y, z, k);
            }
        }
        // Overhanging deck + parapet ring at the top.
        int py = baseY + H + 1;
        // The deck overhangs the walls by one block on every side. The parapet is on that outer
        // ring.
        for (int z = z0 - 1; z <= z1 + 1; z++) for (int x = x0 - 1; x <= x1 + 1; x++) {
            s.set(x, py, z, BlockKind.STONE_DECK);
            boolean edge = x == x0 - 1 || x == x1 + 1 || z == z0 - 1 || z == z1 + 1;
            if (edge) s.set(x, py + 1, z, BlockKind.STONE_PARAPET);
        }
        s.set(cx(), py + 1, cz(), BlockKind.LAMP);
        flag(s, x0, py + 1, z0, 5);
    }

    // ---- oil derrick ---------------------------------------------------------

    private void derrick(VoxelSink s) {
        foundation(s, BlockKind.STEEL_DECK);
        int H = height;
        int cx = cx(), cz = cz();
        // Four tapering legs with braces every four levels.
        for (int y = 1; y <= H; y++) {
            // The legs lean inward with height, never more than 2 in. With H = 16, the inset is 0
            // up to y 7, 1 from y 8, and 2 from y 13. H is divided only inside the loop, so H = 0
            // places no legs.
            int inset = Math.min(2, (y * 2) / H + (y > H * 3 / 4 ? 1 : 0));
            s.set(x0 + inset, baseY + y, z0 + inset, BlockKind.IRON_BARS);
            s.set(x1 - inset, baseY + y, z0 + inset, BlockKind.IRON_BARS);
            s.set(x0 + inset, baseY + y, z1 - inset, BlockKind.IRON_BARS);
            s.set(x1 - inset, baseY + y, z1 - inset, BlockKind.IRON_BARS);
            if (y % 4 == 0) { // braces
                for (int d = x0 + inset; d <= x1 - inset; d++) {
                    s.set(d, baseY + y, z0 + inset, BlockKind.STEEL_BEAM);
                    s.set(d, baseY + y, z1 - inset, BlockKind.STEEL_BEAM);
                }
            }
        }
        s.set(cx, baseY + H + 1, cz, BlockKind.STEEL_BEAM);                 // gin top
        for (int y = baseY + 1; y <= baseY + H; y++) s.set(cx, y, cz, BlockKind.CHAIN); // hook line
        // This must come after the hook line, because it overwrites the chain's lowest block.
        s.set(cx, baseY + 1, cz, BlockKind.METAL);                          // wellhead cap
        // Storage tank beside the rig.
        boolean alongX = orient == 0;
        // The 3x3 tank starts 2 blocks past the far end along the orient axis and is centred on
        // the other axis.
        int tx = alongX ? x1 + 2 : cx - 1, tz = alongX ? cz - 1 : z1 + 2;
        for (int y = baseY + 1; y <= baseY + 3; y++)
            for (int a = 0; a < 3; a++) for (int b = 0; b < 3; b++)
                s.set(tx + a, y, tz + b, y == baseY + 3 ? BlockKind.STEEL_BEAM : BlockKind.ACCENT_CONCRETE);
        // The flag is set after the legs, so its fence replaces the leg blocks in the lowest 4
        // levels at x0, z0.
        flag(s, x0, baseY + 1, z0, 4);                // flag pole
    }

    // ---- trade post ------------------------------------------------------------

    private void tradePost(VoxelSink s) {
        foundation(s, BlockKind.R_FOUNDATION);
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) s.set(x, baseY, z, BlockKind.R_FLOOR);
        // Stall: four corner posts and a striped canopy.
        int[][] posts = {{x0, z0}, {x1, z0}, {x0, z1}, {x1, z1}};
        for (int[] p : posts)
            for (int y = baseY + 1; y <= baseY + 3; y++) s.set(p[0], y, p[1], BlockKind.FENCE);
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            s.set(x, baseY + 4, z, ((x + z) & 1) == 0 ? BlockKind.ACCENT_WOOL : BlockKind.TENT);
        }
        // Cargo.
        s.set(x0 + 1, baseY + 1, z0 + 1, BlockKind.CRATE);
        s.set(x1 - 1, baseY + 1, z1 - 1, BlockKind.HAY);
        s.set(x1 - 1, baseY + 1, z0 + 1, BlockKind.CRATE);
        s.set(x1 - 1, baseY + 2, z0 + 1, BlockKind.CRATE);
        // The canopy is at baseY + 4, so the 3-high pole ends at baseY + 7.
        flag(s, x0, baseY + 5, z0, 3);                // flag above the canopy
    }

    // ---- supply depot ----------------------------------------------------------

    private void depot(VoxelSink s, Rng r) {
        // Stacked crates and hay, 1-3 high.
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            // If hash01 is below 1, the product stays under 2.5, so h is 1, 2 or 3.
            int h = 1 + (int) (Rng.hash01(id, x, z) * 2.5);
            for (int y = 1; y <= h; y++)
                s.set(x, baseY + y, z, ((x + z + y) & 1) == 0 ? BlockKind.CRATE : BlockKind.HAY);
        }
    }

    // ---- ruin ------------------------------------------------------------------

    private void ruin(VoxelSink s, Rng r) {
        // Broken perimeter walls with full-height corners and scattered rubble inside.
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            if (!perimeter(x, z)) {
                // A few stones lying inside.
                if (Rng.hash01(id, x, z) < 0.15) s.set(x, baseY + 1, z, BlockKind.RUBBLE);
                continue;
            }
            // Corners keep full height. Other wall columns get a hashed height below height, and 0
            // leaves a gap.
            int h = corner(x, z) ? height : (int) (Rng.hash01(id, x * 7, z * 3) * height);
            for (int y = 1; y <= h; y++)
                s.set(x, baseY + y, z, Rng.hash01(id, x, y * 31 + z) < 0.4 ? BlockKind.MOSSY : BlockKind.RUBBLE);
        }
    }

    // ---- bandit camp -----------------------------------------------------------

    private void banditCamp(VoxelSink s, Rng r) {
        // Stockade ring with two gaps, two tents, a fire pit and a crate.
        int cx = cx(), cz = cz();
        // The ring radius is half the shorter side.
        int R = Math.min(x1 - x0, z1 - z0) / 2;
        // Partial stockade ring with two gaps.
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
            // Blocks within 0.6 of the radius form the ring. Columns within 2 of cx are skipped on
            // both sides of the centre, leaving two 5-wide gates.
            if (Math.abs(d - R) < 0.6 && !(Math.abs(x - cx) <= 2 && z > cz) && !(Math.abs(x - cx) <= 2 && z < cz)) {
                int h = 2 + (int) (Rng.hash01(id, x, z) * 2.0);
                for (int y = 1; y <= h; y++) s.set(x, baseY + y, z, BlockKind.WOOD_POST);
            }
        }
        // Two 3x3 tents.
        tent(s, cx - 4, cz - 3);
        tent(s, cx + 2, cz + 1);
        // Central fire pit + cover.
        s.set(cx, baseY + 1, cz, BlockKind.HAY);
        s.set(cx, baseY + 2, cz, BlockKind.LAMP);
        s.set(cx + 1, baseY + 1, cz - 2, BlockKind.CRATE);
    }

    /**
     * Tent footprint x..x+2 by z..z+2: two low side walls and a raised middle row.
     */
    private void tent(VoxelSink s, int x, int z) {
        for (int a = 0; a < 3; a++) {
            s.set(x, baseY + 1, z + a, BlockKind.TENT);
            s.set(x + 2, baseY + 1, z + a, BlockKind.TENT);
            s.set(x + 1, baseY + 2, z + a, BlockKind.TENT);
        }
    }

    // ---- merchant camp ---------------------------------------------------------

    private void merchantCamp(VoxelSink s) {
        // Two canopied stalls with crates, plus a central cache with a lamp.
        int cx = cx(), cz = cz();
        for (int i = -1; i <= 1; i += 2) {
            // The stalls sit 3 blocks either side of the centre. Posts stand only at two opposite
            // canopy corners.
            int x = cx + i * 3;
            for (int y = 1; y <= 3; y++) {
                s.set(x - 1, baseY + y, cz - 1, BlockKind.FENCE);
                s.set(x + 1, baseY + y, cz + 1, BlockKind.FENCE);
            }
            for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++)
                s.set(x + a, baseY + 4, cz + b, ((a + b) & 1) == 0 ? BlockKind.TENT : BlockKind.HAY);
            s.set(x, baseY + 1, cz, BlockKind.CRATE);
        }
        s.set(cx, baseY + 1, cz + 3, BlockKind.CRATE);   // central cache
        s.set(cx, baseY + 2, cz + 3, BlockKind.LAMP);
    }

    // ---- relic altar -----------------------------------------------------------

    private void altar(VoxelSink s) {
        // Paved square with an altar rim, four lamp-topped pillars and a gold
        // block on the central altar.
        int cx = cx(), cz = cz();
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            s.set(x, baseY, z, perimeter(x, z) ? BlockKind.ALTAR : BlockKind.STONE_DECK);
        }
        // Four columns just inside the corners.
        int[][] c = {{x0 + 1, z0 + 1}, {x1 - 1, z0 + 1}, {x0 + 1, z1 - 1}, {x1 - 1, z1 - 1}};
        for (int[] p : c) {
            for (int y = 1; y <= 4; y++) s.set(p[0], baseY + y, p[1], BlockKind.PILLAR);
            s.set(p[0], baseY + 5, p[1], BlockKind.LAMP);
        }
        s.set(cx, baseY + 1, cz, BlockKind.ALTAR);
        s.set(cx, baseY + 2, cz, BlockKind.GOLD_BLOCK);
    }

    // ---- treasure --------------------------------------------------------------

    private void treasure(VoxelSink s) {
        // Flat X of coarse ground marking the spot.
        int cx = cx(), cz = cz();
        // Two 3-long diagonals crossing at the centre, which is set twice.
        for (int d = -1; d <= 1; d++) {
            s.set(cx + d, baseY, cz + d, BlockKind.TOP_COARSE);
            s.set(cx + d, baseY, cz - d, BlockKind.TOP_COARSE);
        }
    }
}
