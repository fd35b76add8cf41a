/*
 * Builds a square ARGB bird's-eye image of a map plan. render first fills every pixel with the
 * terrain colour that cell computes for the map cell under it. It then paints overlays in a fixed
 * order (bridges, tunnels, trees, structures, resources, events, expansions, starts), so later
 * layers cover earlier ones. The shape helpers take pixel-space centres, or map-cell rectangles
 * scaled by the pixels-per-cell factor, and write every pixel through blend, which clips to the
 * image and mixes translucent colours into what is already there. All methods are static and write
 * only into the array passed in.
 */
package de.peldedor.command.sim.map;

/**
 * Vogelperspektive einer {@link MapPlan} als ARGB-Raster. 1 Feld = 1+ Pixel.
 *
 * <p>Gezeichnet werden:
 * <ul>
 *   <li>Gelaende mit Helligkeit nach Hoehenstufe und Reliefschatten.</li>
 *   <li>Bruecken, Tunnel (gestrichelt) und Baeume.</li>
 *   <li>Strukturen, eroberbare Stationen mit Raute und Eroberungsring.</li>
 *   <li>Ressourcen, Ereignisorte und Ausbauten.</li>
 *   <li>Startpositionen in den Teamfarben.</li>
 * </ul>
 *
 * <p>Reines Java ohne Welt-Zugriff.
 */
public final class PreviewRenderer {

    /** Teamfarben nach Team-Index. */
    public static final int[] TEAM_COLORS = {
        0xFFE53935, 0xFF1E88E5, 0xFF00ACC1, 0xFF8E24AA, 0xFFFDD835, 0xFFFB8C00, 0xFF43A047, 0xFFEC407A
    };

    private PreviewRenderer() {
    }

    /**
     * Rendert plan als {@code out x out}-Raster.
     *
     * @param plan der zu zeichnende Plan
     * @param out  Kantenlaenge des Rasters in Pixeln
     * @return ARGB-Pixel, Index {@code z * out + x}
     */
    public static int[] render(MapPlan plan, int out) {
        int n = plan.size;
        // Pixels per map cell. With out 512 and n 256 each cell fills 2x2 pixels; with out 256 and
        // n 512 it is 0.5, so pixel px samples cell 2*px and every second cell is skipped.
        double cell = (double) out / n;
        int[] img = new int[out * out];

        // Untergrund: Hoehe in Stufen + Relief-Schattierung.
        for (int py = 0; py < out; py++) {
            for (int px = 0; px < out; px++) {
                // Math.min keeps the index below n when floating-point division at the last pixel
                // rounds up to n.
                int x = Math.min(n - 1, (int) (px / cell));
                int z = Math.min(n - 1, (int) (py / cell));
                img[py * out + px] = cell(plan, x, z);
            }
        }

        // Bruecken: Deckfarbe je Stil, Raender dunkler.
        for (Bridge b : plan.bridges) {
            // The switch has no default, so it must list every bridge style to compile.
            int deck = switch (b.style) {
                case WOOD -> 0xFF8D6E4A;
                case STONE, WIDE -> 0xFFB0A89A;
                case STEEL -> 0xFF78868E;
                case SKY -> 0xFF6D4C33;
            };
            for (int s = b.s0; s <= b.s1; s++) {
                for (int l = -b.hw; l <= b.hw; l++) {
                    // Only the two outermost lanes (|l| equal to the half width) use the 60%
                    // darker colour, which draws the rims along the deck.
                    int rim = Math.abs(l) == b.hw ? darker(deck, 0.6) : deck;
                    // wx and wz turn a station s and a lane offset l into a world cell, and each
                    // is filled as one 1x1 cell rectangle.
                    rect(img, out, cell, b.wx(s, l), b.wz(s, l), 1, 1, rim);
                }
            }
        }

        // Tunnel gestrichelt, Muendungen als Punkte.
        for (Tunnel t : plan.tunnels) {
            for (int s = t.s0; s <= t.s1; s++) {
                // Steps are grouped in threes and every odd group is skipped; with s0 10 the steps
                // 10–12 are drawn, 13–15 skipped and 16–18 drawn.
                if (((s - t.s0) / 3) % 2 == 1) continue; // Luecke der Strichelung
                int wx = t.alongX ? s : t.c;
                int wz = t.alongX ? t.c : s;
                // The stroke is three cells wide across the tunnel axis, centred on the line c.
                rect(img, out, cell, wx - (t.alongX ? 0 : 1), wz - (t.alongX ? 1 : 0),
                    t.alongX ? 1 : 3, t.alongX ? 3 : 1, 0xFF2B2B2B);
            }
            for (int[] e : new int[][] {t.endA(), t.endB()}) {
                // Ends are placed at e*cell without the +0.5 centring used elsewhere; each is a
                // dark disc of at least 2 pixels radius with a contrasting edge band.
                dot(img, out, e[0] * cell, e[1] * cell, Math.max(2, 2.5 * cell), 0xFF212121, 0xFFFFC107);
            }
        }

        // Baeume als Punkte.
        for (MapPlan.Tree t : plan.trees) {
            int col = treeColor(t.kind(), plan.theme);
            // Radius is at least 0.8 pixels; passing edge 0 makes dot fill the whole disc in the
            // tree colour.
            dot(img, out, (t.x() + 0.5) * cell, (t.z() + 0.5) * cell,
                Math.max(0.8, 1.3 * cell), col, 0);
        }

        // Gebaeude unter den Ressourcen.
        for (Structure s : plan.structures) {
            int col;
            switch (s.type) {
                case CITY_BUILDING -> col = (s.variant & 1) == 0 ? 0xFF9C5B4A : 0xFF9E9E9E;
                case HOUSE -> col = 0xFF8B5A2B;
                case FARM -> col = 0xFFC9B458;
                case WELL, FOUNTAIN -> col = 0xFF5DADE2;
                case RUIN -> col = 0xFF7B7B6B;
                case TREASURE -> col = 0x000000; // kein Block
                case BANDIT_CAMP -> col = 0xFF6D3B2A;
                case MERCHANT_CAMP -> col = 0xFF4FC3F7;
                case RELIC_ALTAR -> col = 0xFFE0C068;
                case SUPPLY_DEPOT -> col = 0xFFD39B4A;
                default -> col = 0xFFECEFF1;
            }
            // A colour of 0 means no footprint is drawn; in the switch above only TREASURE sets
            // it, and the capturable marker below is still drawn for such structures.
            if (col != 0) {
                rect(img, out, cell, s.x0, s.z0, s.width(), s.depth(), col);
                // The outline is 55% as bright as the fill and lies on the fill's border pixels.
                outline(img, out, cell, s.x0, s.z0, s.width(), s.depth(), darker(col, 0.55));
            }
            // Eroberbare Stationen: Raute in der Mitte und Ring um den Eroberungsradius.
            if (s.type.capturable) {
                // x1 and z1 are inclusive, hence the +1; x0 4 and x1 7 give 6.0 cells, the middle
                // of the four-cell span.
                double ccx = (s.x0 + s.x1 + 1) / 2.0 * cell;
                double ccz = (s.z0 + s.z1 + 1) / 2.0 * cell;
                diamond(img, out, ccx, ccz, Math.max(3, 4.0 * cell), 0xFFFFFFFF, 0xFF263238);
                // Alpha 0x66 is 102/255, so blend mixes the ring about 40% into the pixels below.
                ring(img, out, ccx, ccz, s.captureRadius * cell, 0x66FFFFFF);
            }
        }

        // Ressourcen als Knoten.
        for (MapPlan.ResourceNode r : plan.resources) {
            // The colour is picked before the VEIN check because the switch has no default and
            // must still cover VEIN.
            int col = switch (r.type()) {
                case GOLD -> 0xFFFFD54F;
                case ORE -> 0xFFB0BEC5;
                case STONE -> 0xFF9E9E9E;
                case CRYSTAL -> 0xFFB388FF;
                case OIL -> 0xFF212121;
                case FOOD -> 0xFFE57373;
                case WOOD -> 0xFF2E7D32;
                case SUPPLY -> 0xFFFFB74D;
                case VEIN -> 0xFFBCAAA4;
            };
            if (r.type() == MapPlan.ResourceType.VEIN) continue; // Adern nicht als Knoten
            // Contested nodes are larger: with cell 2 the radius is 6.8 pixels instead of 5.2, and
            // never less than 2.2.
            double rr = Math.max(2.2, (r.tier() == MapPlan.ResourceTier.CONTESTED ? 3.4 : 2.6) * cell);
            dot(img, out, (r.x() + 0.5) * cell, (r.z() + 0.5) * cell, rr, col, 0xFF000000);
        }

        // Ereignisorte (nur die optisch wichtigen).
        for (MapPlan.EventSite ev : plan.events) {
            double ex = (ev.x() + 0.5) * cell, ey = (ev.z() + 0.5) * cell;
            switch (ev.type()) {
                // Alpha 0xAA makes the ring about two thirds opaque; event types not listed are
                // not drawn.
                case WEATHER_ZONE -> ring(img, out, ex, ey, ev.radius() * cell, 0xAA80D8FF);
                case TREASURE -> cross(img, out, ex, ey, Math.max(3, 3.0 * cell), 0xFFFFEB3B);
                case BANDIT_CAMP -> diamond(img, out, ex, ey, Math.max(3, 3.5 * cell), 0xFFD32F2F, 0xFF000000);
                case MERCHANT_CAMP -> diamond(img, out, ex, ey, Math.max(3, 3.5 * cell), 0xFF00E5FF, 0xFF000000);
                case RELIC_ALTAR -> diamond(img, out, ex, ey, Math.max(4, 4.5 * cell), 0xFFFFD700, 0xFF000000);
                default -> { }
            }
        }

        // Ausbauten als Ring in Teamfarbe (ohne Team weiss), Hauptbasen ausgelassen.
        for (MapPlan.Expansion cp : plan.expansions) {
            if (cp.kind() == MapPlan.ExpansionKind.MAIN) continue;
            // Owned expansions keep the team colour's RGB with alpha forced to 0xAA; team indices
            // wrap around the palette, so team 9 uses entry 1, and a negative team gives
            // translucent white.
            int tcol = cp.team() >= 0
                ? 0xAA000000 | (TEAM_COLORS[cp.team() % TEAM_COLORS.length] & 0xFFFFFF)
                : 0xAAFFFFFF;
            ring(img, out, (cp.x() + 0.5) * cell, (cp.z() + 0.5) * cell, cp.radius() * cell, tcol);
        }

        // Starts ganz oben.
        for (MapPlan.Start s : plan.starts) {
            // The team must be non-negative here, because Java's % keeps the sign and a negative
            // remainder would index outside the array.
            int col = TEAM_COLORS[s.team() % TEAM_COLORS.length];
            double sx = (s.x() + 0.5) * cell, sz = (s.z() + 0.5) * cell;
            // Hauptspieler mit groesserem Ring, weitere Spieler etwas kleiner
            ring(img, out, sx, sz, (s.player() == 0 ? 1.0 : 0.85) * Math.max(10, 15 * cell), col);
            dot(img, out, sx, sz, Math.max(4, 6 * cell), col, 0xFFFFFFFF);
            // Spielerindex: player() + 1 weisse Punkte unter dem Start
            for (int k = 0; k <= s.player(); k++) {
                // Dots are 4 pixels apart starting 4 left of the centre, so player 2 gets three
                // dots at -4, 0 and +4, placed at least 8 pixels below the marker.
                dot(img, out, sx - 4 + k * 4, sz + Math.max(8, 9 * cell), 1.5, 0xFFFFFFFF, 0x000000);
            }
        }

        return img;
    }

    // ===================================================================
    //                                TERRAIN
    // ===================================================================

    static int cell(MapPlan plan, int x, int z) {
        // Void cells return a fixed dark pattern, water returns a depth colour without relief, and
        // all other cells get a surface and theme base colour that is then lit by height, shaded
        // against a neighbour and tinted by flags.
        int i = plan.idx(x, z);
        int fl = plan.flags[i];
        if ((fl & MapPlan.F_VOID) != 0) {
            // w lies in [0, 1] and changes slowly along x+z, giving diagonal bands; StrictMath
            // gives the same result on every platform.
            double w = 0.5 + 0.5 * StrictMath.sin((x + z) * 0.02);
            return rgb(14 + (int) (w * 8), 18 + (int) (w * 10), 38 + (int) (w * 18));
        }
        int h = plan.height[i];
        int base;
        // Lava is checked before ice, and ice before water, so a cell carrying several of these
        // flags takes the first match.
        if ((fl & MapPlan.F_LAVA) != 0) {
            base = 0xFFE65100;
        } else if ((fl & MapPlan.F_ICE) != 0) {
            base = 0xFFB3E5FC;
        } else if ((fl & MapPlan.F_WATER) != 0) {
            // Wasser: Farbe nach Tiefe, ohne Reliefschattierung.
            int depth = plan.water[i] - h;
            // depth is water surface minus ground height: 1 or less, then 2, then deeper water
            // split by the navigable flag; the next line overrides anything 5 or deeper.
            base = depth <= 1 ? 0xFF4FA3C7 : depth <= 2 ? 0xFF2E86B5 : (fl & MapPlan.F_NAVIGABLE) != 0 ? 0xFF1A5E8C : 0xFF226C9E;
            if (depth >= 5) base = 0xFF154A70;
            return base;
        } else {
            base = surfaceColor(Surface.of(plan.surface[i]), plan.theme);
            if ((fl & MapPlan.F_MOUNTAIN) != 0) {
                // Mountain cells within 16 of topY get the light colour and lower ones grey; three
                // themes then replace both choices.
                base = h >= plan.topY - 16 ? 0xFFF5F5F5 : 0xFF8D8D8D;
                if (plan.theme == Theme.ARID) base = 0xFFB5651D;
                if (plan.theme == Theme.VOLCANIC) base = 0xFF3A3030;
                if (plan.theme == Theme.ALIEN) base = 0xFF2A1E3A;
            }
            if ((fl & MapPlan.F_ROAD) != 0) {
                // City roads outside plazas get one fixed dark colour; all other roads take the
                // theme colour from roadColor.
                base = (fl & MapPlan.F_CITY) != 0 && (fl & MapPlan.F_PLAZA) == 0
                    ? 0xFF505457 : roadColor(plan.theme, Surface.of(plan.surface[i]));
            }
            // Forest cells without a tree of their own are tinted 25% toward dark green.
            if ((fl & MapPlan.F_FOREST) != 0 && (fl & MapPlan.F_TREE) == 0) base = mix(base, 0xFF1B5E20, 0.25);
        }

        // Hoehenrelief: Helligkeit nach Hoehenstufe plus Schatten gegen das Nachbarfeld oben links.
        double lift = 0.86 + 0.045 * Math.max(0, Math.min(6, (h - 64.0) / plan.step));
        // The comparison cell is the diagonal neighbour (x-1, z-1); cells on the top or left edge
        // compare with themselves and get no shade, and floor returns the water level for water
        // neighbours.
        int west = x > 0 && z > 0 ? floor(plan, plan.idx(x - 1, z - 1)) : h;
        if (west == Short.MIN_VALUE) west = h;
        // Each level of difference changes brightness by 7%, clamped to [0.55, 1.35]; a cell 3
        // above its neighbour gets 1.21.
        double shade = Math.max(0.55, Math.min(1.35, 1.0 + (h - west) * 0.07));
        // scale clamps each channel at 255, so bright surfaces saturate instead of wrapping.
        int col = scale(base, lift * shade);

        // Flag-abhaengige Einfaerbungen.
        if ((fl & MapPlan.F_CLIFF_DAMAGE) != 0) col = mix(col, 0xFF1A1A1A, 0.65);
        else if ((fl & MapPlan.F_CLIFF) != 0) col = mix(col, 0xFF3E2723, 0.45);

        // Ramps are tinted only where they are not road.
        if ((fl & MapPlan.F_RAMP) != 0 && (fl & MapPlan.F_ROAD) == 0) col = mix(col, 0xFFFFF59D, 0.22);
        if ((fl & MapPlan.F_LEDGE) != 0) col = mix(col, 0xFF795548, 0.25);
        return col;
    }

    /** Oberkante eines Feldes (Wasser vor Gelaende); Felder mit Flag 0x10 liefern {@link Short#MIN_VALUE}. */
    static int floor(MapPlan plan, int i) {
        if ((plan.flags[i] & MapPlan.F_VOID) != 0) return Short.MIN_VALUE;
        // A water value of Short.MIN_VALUE means no water, so ground height is used instead.
        return plan.water[i] != Short.MIN_VALUE ? plan.water[i] : plan.height[i];
    }

    static int roadColor(Theme theme, Surface surface) {
        // PATH keeps its own colour in every theme except FROZEN; all other surfaces take the
        // theme's road colour.
        if (surface == Surface.PATH) return theme == Theme.FROZEN ? 0xFF9E9E9E : 0xFFB89B6C;
        return switch (theme) {
            case ARID -> 0xFFE3D3A3;
            case VOLCANIC -> 0xFF4A4A4A;
            case ALIEN -> 0xFFA97FB0;
            case FROZEN -> 0xFF8D6E63;
            default -> 0xFFA9A9A0;
        };
    }

    static int surfaceColor(Surface s, Theme theme) {
        // The switch has no default and lists all twenty Surface constants, so adding a constant
        // requires a case here.
        int base = switch (s) {
            case GRASS -> 0xFF6AA84F;
            case DIRT -> 0xFF8B6B4A;
            case COARSE -> 0xFF7A5C3E;
            case PODZOL -> 0xFF5D4A2E;
            case SAND, SHORE -> 0xFFDCCB8E;
            case GRAVEL -> 0xFF8F8A85;
            case SNOW -> 0xFFF2F6F8;
            case MUD -> 0xFF4B3B35;
            case MOSS, LUSH -> 0xFF4F8A3A;
            case ROCK, CLIFF -> 0xFF8A8A88;
            case ASH -> 0xFF5F5A58;
            case PATH -> 0xFFB89B6C;
            case ROAD -> 0xFFA9A9A0;
            case PLAZA -> 0xFFBDBDB8;
            case FARMLAND -> 0xFF6B4A2B;
            case RIVERBED -> 0xFF6E6A60;
            case MOUNTAIN -> 0xFF8D8D8D;
        };
        // Thema-Faerbung: jedes Thema kippt einzelne Bodenfarben in seine Palette.
        switch (theme) {
            // Only the listed surfaces change; ROCK and CLIFF share a base, but only ROCK is
            // overridden.
            case ARID -> {
                if (s == Surface.GRASS) base = 0xFFDCCB8E;
                if (s == Surface.ROCK) base = 0xFFD8C7A0;
                if (s == Surface.LUSH) base = 0xFF7DAF4F;
                if (s == Surface.COARSE) base = 0xFFB98E5A;
            }
            case VOLCANIC -> {
                if (s == Surface.GRASS) base = 0xFF6E5A4A;
                if (s == Surface.ROCK) base = 0xFF4E4E50;
                if (s == Surface.SHORE) base = 0xFF8A3A10;
            }
            case ALIEN -> {
                if (s == Surface.GRASS) base = 0xFF2E8B8B;
                if (s == Surface.PODZOL) base = 0xFF8B2E3A;
                if (s == Surface.DIRT || s == Surface.SAND || s == Surface.SHORE || s == Surface.COARSE) {
                    base = 0xFFDCDCA0;
                }
            }
            case FROZEN -> {
                if (s == Surface.GRASS) base = 0xFFF2F6F8;
                if (s == Surface.LUSH) base = 0xFF6D5A3E;
                if (s == Surface.SHORE) base = 0xFF8F8A85;
            }
            default -> {}
        }
        return base;
    }

    static int treeColor(int kind, Theme theme) {
        // kind is used as an ordinal of TreeFeature.Type; a value outside its range throws
        // ArrayIndexOutOfBoundsException.
        TreeFeature.Type t = TreeFeature.Type.values()[kind];
        return switch (t) {
            case JUNGLE -> 0xFF2E7D32;
            case DARK_OAK -> 0xFF234D20;
            case BIRCH -> 0xFF5E8C3A;
            case SPRUCE -> 0xFF2F4F2F;
            case ACACIA -> 0xFF6E8B1E;
            case CHERRY -> 0xFFF48FB1;
            case PALM -> 0xFF6E8B1E;
            case BUSH -> 0xFF4C7F2C;
            case DEAD -> 0xFF4E3B2A;
            case MANGROVE -> 0xFF234D20;
            case WARPED -> 0xFF14B8A6;
            case CRIMSON -> 0xFFB71C1C;
            default -> 0xFF2E6B2A;
        };
    }


    static int rgb(int r, int g, int b) {
        // Channels are clamped to 0–255 and alpha is always forced to opaque.
        return 0xFF000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    static int scale(int rgb, double f) {
        // Each channel is multiplied and truncated toward zero; f above 1 brightens until the
        // channel clamps at 255.
        return rgb((int) (((rgb >> 16) & 0xFF) * f),
            (int) (((rgb >> 8) & 0xFF) * f), (int) ((rgb & 0xFF) * f));
    }

    static int darker(int rgb, double f) {
        return scale(rgb, f);
    }

    /**
     * Linear interpolation per channel, where t 0 gives a and t 1 gives b; input alpha is ignored
     * and the result is opaque.
     */
    static int mix(int a, int b, double t) {
        return rgb((int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t),
            (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t),
            (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t));
    }

    static void blend(int[] img, int out, int x, int z, int col) {
        // Shapes may extend past the image, so out-of-range pixels are dropped here.
        if (x < 0 || z < 0 || x >= out || z >= out) return;
        int a = col >>> 24;
        if (a == 255) {
            img[z * out + x] = col;
        } else {
            // The source alpha is the mixing weight: 0xAA blends about 67% of the colour over the
            // old pixel.
            img[z * out + x] = mix(img[z * out + x], col | 0xFF000000, a / 255.0);
        }
    }

    static void rect(int[] img, int out, double cell, int wx, int wz, int w, int d, int col) {
        // Floor and ceil make a rectangle cover every pixel it touches, and the Math.max bounds
        // below keep at least one row and column even when x1 is not past x0.
        int x0 = (int) Math.floor(wx * cell);
        int z0 = (int) Math.floor(wz * cell);
        int x1 = (int) Math.ceil((wx + w) * cell);
        int z1 = (int) Math.ceil((wz + d) * cell);
        for (int z = z0; z < Math.max(z1, z0 + 1); z++) {
            for (int x = x0; x < Math.max(x1, x0 + 1); x++) {
                blend(img, out, x, z, col);
            }
        }
    }

    static void outline(int[] img, int out, double cell, int wx, int wz, int w, int d, int col) {
        int x0 = (int) Math.floor(wx * cell), z0 = (int) Math.floor(wz * cell);
        // x1 and z1 are the last covered pixels, inclusive.
        int x1 = (int) Math.ceil((wx + w) * cell) - 1, z1 = (int) Math.ceil((wz + d) * cell) - 1;
        for (int x = x0; x <= x1; x++) {
            blend(img, out, x, z0, col);
            blend(img, out, x, z1, col);
        }
        for (int z = z0; z <= z1; z++) {
            blend(img, out, x0, z, col);
            blend(img, out, x1, z, col);
        }
    }

    static void dot(int[] img, int out, double cx, double cz, double r, int col, int edge) {
        // The loop scans a square one pixel beyond the radius around the centre, truncated to int.
        int rr = (int) Math.ceil(r + 1);
        for (int dz = -rr; dz <= rr; dz++) {
            for (int dx = -rr; dx <= rr; dx++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // With an edge colour, the fill ends at r-0.8 and the edge band runs up to r+0.2;
                // with edge 0 the disc is filled solid out to r.
                if (d <= r - 0.8 || (edge == 0 && d <= r)) {
                    blend(img, out, (int) cx + dx, (int) cz + dz, col);
                } else if (d <= r + 0.2 && edge != 0) {
                    blend(img, out, (int) cx + dx, (int) cz + dz, edge);
                }
            }
        }
    }

    static void ring(int[] img, int out, double cx, double cz, double r, int col) {
        // At least 24 sample points, or about 7 per pixel of radius; r 10 gives 70 points, each
        // rounded to a pixel.
        int steps = (int) Math.max(24, r * 7);
        for (int i = 0; i < steps; i++) {
            double ang = 2 * Math.PI * i / steps;
            blend(img, out, (int) Math.round(cx + r * StrictMath.cos(ang)),
                (int) Math.round(cz + r * StrictMath.sin(ang)), col);
        }
    }

    static void diamond(int[] img, int out, double cx, double cz, double r, int col, int edge) {
        int rr = (int) Math.ceil(r + 1);
        for (int dz = -rr; dz <= rr; dz++) {
            for (int dx = -rr; dx <= rr; dx++) {
                // Manhattan distance gives the diamond shape; points between r-1 and r form the
                // edge band.
                double m = Math.abs(dx) + Math.abs(dz);
                if (m <= r - 1) {
                    blend(img, out, (int) cx + dx, (int) cz + dz, col);
                } else if (m <= r) {
                    blend(img, out, (int) cx + dx, (int) cz + dz, edge);
                }
            }
        }
    }

    static void cross(int[] img, int out, double cx, double cz, double r, int col) {
        // Both diagonals run from -r to r, each two pixels thick through the extra +1 column.
        for (int k = (int) -r; k <= r; k++) {
            blend(img, out, (int) cx + k, (int) cz + k, col);
            blend(img, out, (int) cx + k, (int) cz - k, col);
            blend(img, out, (int) cx + k + 1, (int) cz + k, col);
            blend(img, out, (int) cx + k + 1, (int) cz - k, col);
        }
    }
}
