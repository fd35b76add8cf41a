/*
 * Draws the tower-defence build aids each frame and emits particle path markers each client tick.
 * render acts only at the after-particles stage. It first calls pick, which raycasts the view onto
 * the field, and stores the result in the shared static target. It then either draws translucent
 * path ribbons and a placement tile as quads, or leaves the paths to particleTick. In both modes
 * it draws line boxes and range rings for the build or upgrade candidate, plus floating damage
 * texts. pick calls evaluate, which caches placement checks and the previewed path in static
 * fields, and particleTick reads whatever target the last render stored.
 */
package de.peldedor.command.td.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import de.peldedor.command.client.Overlay;
import de.peldedor.command.td.FlowField;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.TdGrid;
import de.peldedor.command.td.mc.TdConfig;
import de.peldedor.command.td.mc.TdItems;
import de.peldedor.command.td.mc.TdNet;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Build ghost, range and path overlays plus damage popups, drawn after the particle stage. */
public final class TdWorldRender {

    /** Raycast result of the current frame. */
    public static final class Target {
        public int cx, cy;       // hovered cell
        public int ox, oy;       // build origin (cell)
        public TdNet.TowerInfo tower;  // upgrade candidate
        public String towerType;       // build candidate
        public boolean onField, valid, blocks, affordable;
        public int[] newPath;    // preview flow path (null unless building)
        public int pathDelta;    // path length change against the current path
    }

    /**
     * Replaced on every render call and cleared to null when TD mode is inactive or no field is
     * loaded; particleTick only sees the value from the most recent frame.
     */
    public static Target target;

    private TdWorldRender() {}

    /**
     * Returns null without a player; otherwise TdItems.towerId decides whether the held item
     * stands for a tower.
     */
    static String heldTower() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return null;
        return TdItems.towerId(mc.f_91074_.m_21205_());
    }

    /** True when the held item is a TD tool; brightens the path overlay. */
    static boolean holdingTd() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        ItemStack s = mc.f_91074_.m_21205_();
        return TdItems.tool(s) != null;
    }

    /**
     * Returns null when TD is inactive, the player, level or field is missing, or the look ray
     * cannot reach the field plane. The ray runs 160 blocks from the eye against block outlines
     * and ignores fluids. A hit above floorY on a tower cell returns early with only tower, cx and
     * cy set, so towerType stays null and no build preview follows.
     */
    static Target pick() {
        Minecraft mc = Minecraft.m_91087_();
        if (!TdClientState.active || mc.f_91074_ == null || mc.f_91073_ == null || TdClientState.field == null) return null;
        Vec3 eye = mc.f_91074_.m_146892_();
        Vec3 dir = mc.f_91074_.m_20252_(1);
        Vec3 end = eye.m_82549_(dir.m_82490_(160));
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, mc.f_91074_));
        Target t = new Target();
        int floor = TdClientState.floorY;
        double hx, hz;
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 loc = hit.m_82450_();
            BlockPos bp = hit.m_82425_();
            // The cell is looked up at the centre of the hit block, not at the exact hit point.
            int[] c = TdClientState.cellAt(bp.m_123341_() + 0.5, bp.m_123343_() + 0.5);
            if (bp.m_123342_() > floor) {
                TdNet.TowerInfo ti = TdClientState.towerAtCell(c[0], c[1]);
                if (ti != null) {                 // aiming at a tower → upgrade panel, no build cursor
                    t.tower = ti;
                    t.cx = c[0]; t.cy = c[1];
                    return t;
                }
            }
            hx = loc.f_82479_; hz = loc.f_82481_;
            // k is the ray parameter where eye.y + dir.y * k equals floor + 1, the top of the
            // floor blocks; e.g. eye at 70, floor 63 and dir.y -0.5 give k = (64 - 70) / -0.5 =
            // 12.
            if (bp.m_123342_() > floor) {
                // hit above the floor → project the look ray onto the field plane
                double k = (floor + 1 - eye.f_82480_) / dir.f_82480_;
                // The test comes after the division, so a zero dir.y that produced an infinite or
                // NaN k is discarded here; rays that are level, rising, or whose plane lies behind
                // the eye give no target.
                if (dir.f_82480_ >= -1e-4 || k <= 0) return null;
                hx = eye.f_82479_ + dir.f_82479_ * k;
                hz = eye.f_82481_ + dir.f_82481_ * k;
            }
        } else {
            // With no block hit the ray is still projected onto the field plane, so aiming past
            // the world's loaded blocks can still select a cell.
            if (dir.f_82480_ >= -1e-4) return null;
            double k = (floor + 1 - eye.f_82480_) / dir.f_82480_;
            hx = eye.f_82479_ + dir.f_82479_ * k;
            hz = eye.f_82481_ + dir.f_82481_ * k;
        }
        // Cells are 2 blocks wide from the field origin fx0/fz0. floor keeps negative offsets
        // negative: hx = fx0 - 0.5 gives u = -0.25 and cx = -1, which grid.in reports as off the
        // field.
        double u = (hx - TdClientState.fx0) / 2.0;
        double v = (hz - TdClientState.fz0) / 2.0;
        t.cx = (int) Math.floor(u);
        t.cy = (int) Math.floor(v);
        t.onField = TdClientState.grid.in(t.cx, t.cy);
        String type = heldTower();
        if (type != null) {
            TdData.TowerDef def = TdData.builtin().tower(type);
            int size = def == null ? 2 : def.size;
            t.towerType = type;
            // Rounding centres the footprint on the aim point; with size 2 and u = 5.7, ox =
            // round(4.7) = 5, covering cells 5 and 6.
            t.ox = (int) Math.round(u - size / 2.0);
            t.oy = (int) Math.round(v - size / 2.0);
            evaluate(t, def);
        }
        return t;
    }

    // Placement checking floods the whole grid and runs every frame the build item is
    // held, so it is cached on (origin, tower, pathVersion).
    private static String cacheKey = "";
    private static int[] cachePath;
    private static boolean cacheValid, cacheBlocks;
    /**
     * Scratch grid that receives the tentative footprint so the live grid stays untouched; it and
     * probeFlow are reallocated only when the grid dimensions change.
     */
    private static TdGrid probe;
    private static FlowField probeFlow;

    /**
     * Fills valid, blocks, newPath, pathDelta and affordable on t. The grid check, the flood and
     * the path search rerun only when the key string changes, and pathVersion in the key
     * invalidates the cache whenever the current paths change. pathDelta and affordable are
     * recomputed on every call because gold and the current path length are not part of the key.
     */
    static void evaluate(Target t, TdData.TowerDef def) {
        TdGrid g = TdClientState.grid;
        String key = t.ox + "," + t.oy + "," + def.id + "," + TdClientState.pathVersion;
        if (!key.equals(cacheKey)) {
            cacheKey = key;
            TdGrid.Check c = g.check(t.ox, t.oy, def.size, null, 0);
            // Only an OK result leads to a path preview; BLOCKS_PATH is kept apart so t.blocks can
            // tell a path-blocking spot from other rejections.
            cacheValid = c == TdGrid.Check.OK;
            cacheBlocks = c == TdGrid.Check.BLOCKS_PATH;
            cachePath = null;
            if (cacheValid) {
                if (probe == null || probe.w != g.w || probe.h != g.h) {
                    probe = TdClientState.field.newGrid();
                    probeFlow = new FlowField(g.w, g.h);
                }
                // Copying the full occupancy array on each recompute resets the probe to the live
                // grid before this one footprint is added.
                System.arraycopy(g.occ, 0, probe.occ, 0, g.occ.length);
                probe.occupy(t.ox, t.oy, def.size, 0x7fffffff - 1);
                probeFlow.compute(probe);
                // Only the path from the first spawn is previewed, which is why pathDelta compares
                // against paths[0] alone.
                cachePath = probeFlow.path(probeFlow.bestCell(TdClientState.field.spawns[0]));
            }
        }
        t.valid = cacheValid;
        t.blocks = cacheBlocks;
        t.newPath = cachePath;
        // Without current paths cur is 0, so the delta equals the full preview length; a 34-cell
        // preview against a 30-cell path gives +4.
        int cur = TdClientState.paths.length > 0 ? TdClientState.paths[0].length : 0;
        t.pathDelta = cachePath == null ? 0 : cachePath.length - cur;
        // Affordability is judged on the level-1 cost.
        t.affordable = TdClientState.gold() >= TdClientState.cost(def, 1);
    }

    /** particle overlay vs. (depth-tested) geometry ribbons, per TdConfig.OVERLAY. */
    public static boolean particleMode() {
        // AUTO picks particles whenever a shader pack is active.
        return switch (TdConfig.OVERLAY.get()) {
            case PARTICLES -> true;
            case GEOMETRY -> false;
            case AUTO -> Overlay.shaderPackActive();
        };
    }

    /**
     * Called for every stage event but does its work only at AFTER_PARTICLES. The pose is shifted
     * by the negative camera position, so later vertices are given in world coordinates. The push
     * here must stay paired with the final pop.
     */
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Clearing target here keeps particleTick from drawing a stale proposal after TD mode
        // ends.
        if (!TdClientState.active || TdClientState.field == null) { target = null; return; }
        Minecraft mc = Minecraft.m_91087_();
        target = pick();
        Camera cam = e.getCamera();
        Vec3 c = cam.m_90583_();
        PoseStack pose = e.getPoseStack();
        pose.m_85836_();
        pose.m_85837_(-c.f_82479_, -c.f_82480_, -c.f_82481_);
        // Each render type's batch is flushed explicitly: quads, then lines, and a final full
        // flush draws the popup text.
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();

        // Geometry mode only. In particle mode particleTick shows the paths, and no ground tile is
        // drawn.
        if (!particleMode()) {
        boolean holding = holdingTd();
        VertexConsumer quads = buf.m_6299_(Overlay.QUADS);
        Matrix4f m = pose.m_85850_().m_252922_();
        // path overlay: current paths, brighter while a TD tool is held, plus the
        // proposed path while placing a tower
        float y = TdClientState.floorY + 1.09f;
        // The proposal ribbon sits 0.03 above the current paths so they are not coplanar. While it
        // shows, current paths stay at the dim alpha even when a TD tool is held.
        boolean showNew = target != null && target.newPath != null && target.towerType != null;
        for (int[] path : TdClientState.paths)
            ribbon(quads, m, path, y, holding && !showNew ? 0x8040e0d0 : 0x4040e0d0, 0.22f);
        if (showNew)
            ribbon(quads, m, target.newPath, y + 0.03f, 0xc0ffe14d, 0.30f);
        if (target != null && target.towerType != null && target.onField) {
            TdData.TowerDef def = TdData.builtin().tower(target.towerType);
            // Cells are 2 blocks, so a size-2 tower covers a 4 by 4 block tile.
            int size = def.size * 2;
            double x0 = TdClientState.wx(target.ox), z0 = TdClientState.wz(target.oy);
            // Red for an invalid spot takes priority over orange for unaffordable; green only when
            // both checks pass.
            int col = !target.valid ? 0x60ff3030 : !target.affordable ? 0x60ffb020 : 0x6040ff60;
            fillBox(quads, m, x0, y, z0, x0 + size, y + 0.05, z0 + size, col);
        }
        // Flushes the quads before a line buffer is requested from the same source.
        buf.m_109912_(Overlay.QUADS);
        }

        // Drawn in both modes: a box from just above the floor to the level-1 height plus 3, and a
        // ring whose radius doubles the range, matching the 2-block cell width.
        if (target != null && target.towerType != null && target.onField) {
            TdData.TowerDef def = TdData.builtin().tower(target.towerType);
            int size = def.size * 2;
            double x0 = TdClientState.wx(target.ox), z0 = TdClientState.wz(target.oy);
            int col = !target.valid ? 0x60ff3030 : !target.affordable ? 0x60ffb020 : 0x6040ff60;
            VertexConsumer lines = buf.m_6299_(RenderType.m_110504_());
            // Only the RGB of the tile colour is reused; the lines are drawn at full alpha.
            float r = ((col >> 16) & 0xff) / 255f, gg = ((col >> 8) & 0xff) / 255f,
                    b = (col & 0xff) / 255f;
            LevelRenderer.m_109646_(pose, lines,
                    new AABB(x0, TdClientState.floorY + 1.02, z0,
                            x0 + size, TdClientState.floorY + 1 + def.level(1).height + 3, z0 + size),
                    r, gg, b, 1f);
            ring(lines, pose, x0 + size / 2.0, TdClientState.floorY + 1.15, z0 + size / 2.0,
                    def.level(1).range * 2.0, r, gg, b);
        }
            // Upgrade candidate: the white box is widened by 0.02 on each side so its lines sit
            // just outside the tower's faces, and the ring uses the tower's current level.
            if (target != null && target.tower != null) {
            TdNet.TowerInfo ti = target.tower;
            TdData.TowerDef def = TdData.builtin().tower(ti.type());
            if (def != null) {
                int size = def.size * 2;
                double x0 = TdClientState.wx(ti.x()), z0 = TdClientState.wz(ti.y());
                VertexConsumer lines = buf.m_6299_(RenderType.m_110504_());
                LevelRenderer.m_109646_(pose, lines,
                        new AABB(x0 - 0.02, TdClientState.floorY + 1.02, z0 - 0.02,
                                x0 + size + 0.02, TdClientState.floorY + 4 + def.level(ti.level()).height,
                                z0 + size + 0.02), 1f, 1f, 1f, 1f);
                ring(lines, pose, x0 + size / 2.0, TdClientState.floorY + 1.15, z0 + size / 2.0,
                        def.level(ti.level()).range * 2.0, 0.4f, 0.9f, 1f);
            }
        }
        // Flushed after both branches, so an empty line batch is also ended when there is no
        // candidate.
        buf.m_109912_(RenderType.m_110504_());

        // damage popups
        Font font = mc.f_91062_;
        // Each popup rises 0.04 per age step and faces the camera. The 180-degree turn and the
        // negative x/y scale make the text read upright. Alpha fades by 9 per step with a floor of
        // 16: age 10 gives 165, and age 27 would give 12 but is clamped to 16.
        for (TdFx.Popup p : TdFx.POPUPS) {
            pose.m_85836_();
            pose.m_85837_(p.pos.f_82479_, p.pos.f_82480_ + p.age * 0.04, p.pos.f_82481_);
            pose.m_252781_(cam.m_253121_());
            pose.m_252781_(Axis.f_252436_.m_252977_(180f));
            pose.m_85841_(-0.03f, -0.03f, 0.03f);
            int alpha = Math.max(16, 255 - p.age * 9);
            int color = (alpha << 24) | (p.color & 0xffffff);
            // Text is centred by half its width, drawn see-through with full-bright light so it
            // shows through blocks.
            font.m_271703_(p.text, -font.m_92895_(p.text) / 2f, 0, color, false,
                    pose.m_85850_().m_252922_(), buf, Font.DisplayMode.SEE_THROUGH, 0, 0xf000f0);
            pose.m_85849_();
        }
        buf.m_109911_();
        // Pops the camera translation pushed at the start.
        pose.m_85849_();
    }

    /** Client tick: path markers and the proposed path as particles. */
    public static void particleTick(ClientLevel level, long tick) {
        // Works only in particle mode: path markers every 40 ticks, and the golden proposal every
        // 3 ticks while one exists.
        if (!TdClientState.active || TdClientState.grid == null || !particleMode()) return;
        int w = TdClientState.grid.w;
        double y = TdClientState.floorY + 1.30;
        // Path entries are row-major cell indices, with x = index % w and y = index / w, plus 0.5
        // for the cell centre; with w = 20, index 47 is cell (7, 2). Markers go on every second
        // entry only.
        if (tick % 40 == 0) {
            BlockParticleOption marker = new BlockParticleOption(ParticleTypes.f_194652_,
                    Blocks.f_50203_.m_49966_());
            // a marker on every second cell of each path
            for (int[] path : TdClientState.paths)
                for (int i = 0; i < path.length; i += 2)
                    level.m_6485_(marker, true, TdClientState.wx(path[i] % w + 0.5), y,
                            TdClientState.wz(path[i] / w + 0.5), 0, 0, 0);
        }
        // proposed new path
        boolean showNew = target != null && target.newPath != null && target.towerType != null;
        // target comes from the most recent render, so the proposal lags at most one frame.
        if (showNew && tick % 3 == 0) {
            DustParticleOptions gold = new DustParticleOptions(new Vector3f(1f, 0.85f, 0.25f), 2.5f);
            for (int i = 0; i < target.newPath.length; i++)
                level.m_6485_(gold, true, TdClientState.wx(target.newPath[i] % w + 0.5), y + 0.20,
                        TdClientState.wz(target.newPath[i] / w + 0.5), 0, 0, 0);
        }
    }

    // ---- primitive helpers ----

    private static void ribbon(VertexConsumer vc, Matrix4f m, int[] path, float y, int argb, float half) {
        // Needs at least two cells. Each consecutive pair becomes one quad 2 * half wide, extended
        // by half past both ends. With half 0.22 and a 2-block step along +x, the side offset is
        // (0, 0.22) and each end grows by 0.22.
        if (path == null || path.length < 2) return;
        int w = TdClientState.grid.w;
        int a = argb >>> 24, r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        for (int i = 0; i + 1 < path.length; i++) {
            double x0 = TdClientState.wx(path[i] % w + 0.5), z0 = TdClientState.wz(path[i] / w + 0.5);
            double x1 = TdClientState.wx(path[i + 1] % w + 0.5), z1 = TdClientState.wz(path[i + 1] / w + 0.5);
            double dx = x1 - x0, dz = z1 - z0;
            double len = Math.sqrt(dx * dx + dz * dz);
            // Repeated consecutive cells have zero length and are skipped, avoiding a division by
            // zero.
            if (len < 1e-6) continue;
            double nx = -dz / len * half, nz = dx / len * half;   // width across the path
            double ex = dx / len * half, ez = dz / len * half;    // overlap segment ends → no notches on turns
            vc.m_252986_(m, (float) (x0 - ex + nx), y, (float) (z0 - ez + nz)).m_6122_(r, g, b, a).m_5752_();
            vc.m_252986_(m, (float) (x1 + ex + nx), y, (float) (z1 + ez + nz)).m_6122_(r, g, b, a).m_5752_();
            vc.m_252986_(m, (float) (x1 + ex - nx), y, (float) (z1 + ez - nz)).m_6122_(r, g, b, a).m_5752_();
            vc.m_252986_(m, (float) (x0 - ex - nx), y, (float) (z0 - ez - nz)).m_6122_(r, g, b, a).m_5752_();
        }
    }

    /**
     * Emits a single quad at y1 with corners in the order x0z0, x0z1, x1z1, x1z0.
     */
    private static void fillBox(VertexConsumer vc, Matrix4f m, double x0, double y0, double z0,
                                 double x1, double y1, double z1, int argb) {
        int a = argb >>> 24, r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        float fy = (float) y1;   // top face only — it's a flat ground tile
        vc.m_252986_(m, (float) x0, fy, (float) z0).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) x0, fy, (float) z1).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) x1, fy, (float) z1).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, (float) x1, fy, (float) z0).m_6122_(r, g, b, a).m_5752_();
    }

    /**
     * Approximates the circle with 64 line segments. Each vertex pair carries the segment
     * direction as its normal, which the line render type uses to give the lines their
     * screen-space width.
     */
    private static void ring(VertexConsumer vc, PoseStack pose, double cx, double y, double cz,
                              double radius, float r, float g, float b) {
        int n = 64;
        PoseStack.Pose last = pose.m_85850_();
        for (int i = 0; i < n; i++) {
            double a0 = Math.PI * 2 * i / n, a1 = Math.PI * 2 * (i + 1) / n;
            float x0 = (float) (cx + Math.cos(a0) * radius), z0 = (float) (cz + Math.sin(a0) * radius);
            float x1 = (float) (cx + Math.cos(a1) * radius), z1 = (float) (cz + Math.sin(a1) * radius);
            float nx = x1 - x0, nz = z1 - z0;
            float l = (float) Math.sqrt(nx * nx + nz * nz);
            vc.m_252986_(last.m_252922_(), x0, (float) y, z0).m_85950_(r, g, b, 0.9f)
                    .m_252939_(last.m_252943_(), nx / l, 0, nz / l).m_5752_();
            vc.m_252986_(last.m_252922_(), x1, (float) y, z1).m_85950_(r, g, b, 0.9f)
                    .m_252939_(last.m_252943_(), nx / l, 0, nz / l).m_5752_();
        }
    }

}
