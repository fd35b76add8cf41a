package de.peldedor.command.battle.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.peldedor.command.battle.BattleNet;
import de.peldedor.command.battle.BattleUnit;
import de.peldedor.command.sim.battle.BuildingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The command overlay. A translucent button bar sits at the bottom of the screen; everything above it stays live and
 * un-dimmed, so commands, placement and drag-select work directly on the battlefield. Movement keys pass through to
 * vanilla self-movement (the world keeps ticking). LMB selects (click or drag, shift adds to the selection); a click on
 * a friendly building opens its screen. RMB commands the selection: an enemy unit or building to attack, empty ground
 * to attack-move (ctrl = plain move). Middle-drag turns the view.
 */
public class CommandScreen extends Screen {
    /** Translucent backdrop of the button bar and the info box. */
    private static final int BAR = 0xC0101C22;
    private static final int ACCENT = 0xFF4DD0E1;

    private double dragX = -1, dragY = -1;
    /** Last cursor position seen while rendering, for the placement label. */
    private double curX;
    private double curY;
    private boolean dragging;
    /** Middle-drag rotation of the view. */
    private boolean rotating;
    private double lastRotX;
    private double lastRotY;

    /** Top edge of the button bar at the bottom of the screen. */
    private int barTop;

    public CommandScreen() {
        super(Component.m_237115_("screen.rkdcommand.command"));
    }

    @Override
    protected void m_7856_() {
        int bh = 18;
        int y = this.f_96544_ - bh - 4;
        int gap = 3;
        // labels and actions, then fit them to the full window width
        barTop = y - 4;
        List<Component> labels = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        List<Component> tips = new ArrayList<>();
        labels.add(Component.m_237115_("screen.rkdcommand.command.all"));
        actions.add(this::selectAll);
        tips.add(null);
        labels.add(Component.m_237115_("screen.rkdcommand.command.follow"));
        actions.add(this::orderFollow);
        tips.add(null);
        labels.add(Component.m_237115_("screen.rkdcommand.command.stop"));
        actions.add(this::orderStop);
        tips.add(null);
        for (BuildingType t : BuildingType.values()) {
            if (t.buildable()) {
                labels.add(Component.m_237115_("building.rkdcommand." + t.id())
                        .m_130946_(" " + t.cost));
                actions.add(() -> BattleClient.placing = BattleClient.placing == t ? null : t);
                tips.add(Component.m_237115_("building.rkdcommand." + t.id() + ".desc"));
            }
        }
        labels.add(Component.m_237115_("gui.done"));
        actions.add(this::m_7379_);
        tips.add(null);
        // Shrink only to fit the full width (never grow), so every button stays on screen.
        int total = 0;
        int[] w = new int[labels.size()];
        for (int i = 0; i < w.length; i++) {
            w[i] = f_96547_.m_92852_(labels.get(i)) + 14;
            total += w[i];
        }
        // The 12 is the 6px margin on each side, the 8 is the two 4px group gaps, and the unscaled
        // gaps between buttons come off too. Example: window 420 with 10 buttons leaves
        // 420 - 20 - 27 = 373, so button widths totalling 500 give a scale of about 0.75.
        double scale = Math.min(1.0, (this.f_96543_ - 12 - 8 - gap * (w.length - 1)) / (double) total);
        int x = 6;
        for (int i = 0; i < w.length; i++) {
            int bw = (int) Math.floor(w[i] * scale);
            // small air gap before the build toggles, and before Done, so the buttons cluster into groups
            if (i == 3 || i == w.length - 1) x += 4;
            Runnable r = actions.get(i);
            Button.Builder b = Button.m_253074_(labels.get(i), btn -> r.run())
                    .m_252987_(x, y, bw, bh);
            if (tips.get(i) != null) {
                b.m_257505_(Tooltip.m_257550_(tips.get(i)));
            }
            this.m_142416_(b.m_253136_());
            x += bw + gap;
        }
    }

    @Override
    public boolean m_7043_() {
        // This is not a pause screen, so in single-player the world keeps ticking underneath.
        return false;
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        // no blur, no dim: the game has to stay fully lit and alive
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.curX = mx;
        this.curY = my;
        // placement ghost position, cleared while not placing
        if (BattleClient.placing != null) {
            Vec3 hit = groundAt(mx, my);
            // The ghost is recomputed every frame and is null on a terrain miss, so it follows the
            // cursor.
            BattleClient.ghost = hit;
        } else BattleClient.ghost = null;
        // translucent bar behind the buttons
        g.m_280509_(0, barTop, this.f_96543_, this.f_96544_, BAR);
        if (BattleClient.placing != null) {
            String pl = Component.m_237115_("building.rkdcommand." + BattleClient.placing.id()).getString()
                    + " – " + BattleClient.placing.cost;
            g.m_280137_(this.f_96547_, pl, (int) this.curX, (int) this.curY + 12,
                    BattleClient.hud.ore() >= BattleClient.placing.cost ? 0xFF81C784 : 0xFFEF5350);
        }
        Minecraft mc = Minecraft.m_91087_();
        // squad pips over every own unit, health bar under the selected
        for (BattleUnit u : ownUnits()) {
            float[] s = BattleClient.project(u.m_20182_().m_82520_(0, u.m_20206_() + 0.3, 0), this.f_96543_, this.f_96544_);
            if (s == null) continue;
            boolean sel = BattleClient.SELECTED.contains(u.m_19879_());
            int c = sel ? 0xFF64FFDA : 0x90FFFFFF;
            g.m_280509_((int) s[0] - 2, (int) s[1] - 2, (int) s[0] + 2, (int) s[1] + 2, c);
            if (sel) {
                // The bar is 16px wide. Example: hp 0.25 gives a 4px red bar, and anything above
                // half is green.
                float hp = u.m_21223_() / u.m_21233_();
                g.m_280509_((int) s[0] - 8, (int) s[1] - 6, (int) s[0] + 8, (int) s[1] - 4, 0xC0000000);
                g.m_280509_((int) s[0] - 8, (int) s[1] - 6, (int) s[0] - 8 + Math.round(16 * hp), (int) s[1] - 4,
                        hp > 0.5 ? 0xFF66BB6A : 0xFFEF5350);
            }
        }
        if (dragging) {
            int x0 = (int) Math.min(dragX, mx);
            int y0 = (int) Math.min(dragY, my);
            int x1 = (int) Math.max(dragX, mx);
            int y1 = (int) Math.max(dragY, my);
            g.m_280509_(x0, y0, x1, y1, 0x3064FFDA);
            g.m_280637_(x0, y0, x1 - x0, y1 - y0, 0xFF64FFDA);
        }
        // numbers, top right
        String info = Component.m_237110_("screen.rkdcommand.command.info",
                BattleClient.SELECTED.size(), BattleClient.hud.units(), BattleClient.hud.unitCap(),
                BattleClient.hud.ore()).getString();
        g.m_280509_(this.f_96543_ - this.f_96547_.m_92895_(info) - 12, 2, this.f_96543_ - 2, 14, BAR);
        g.m_280056_(this.f_96547_, info, this.f_96543_ - this.f_96547_.m_92895_(info) - 7, 4, ACCENT, false);
        // the order shortcuts, word-wrapped above the buttons, growing upward as the width needs
        String help = Component.m_237115_(BattleClient.placing != null
                ? "screen.rkdcommand.command.help_place" : "screen.rkdcommand.command.help").getString();
        List<FormattedCharSequence> lines =
                this.f_96547_.m_92923_(Component.m_237113_(help), this.f_96543_ - 12);
        for (int i = 0; i < lines.size(); i++) {
            // Line i is drawn 11px per remaining line above the bar, so the last line always sits
            // directly on the bar. Two lines land at barTop-22 and barTop-11.
            g.m_280649_(this.f_96547_, lines.get(i), 6, barTop - 11 * (lines.size() - i), 0xE0FFFFFF, true);
        }
        BattleNet.Bld hb = buildingAt(mx, my);
        if (hb != null && BattleClient.placing == null) {
            BuildingType t = BuildingType.of(hb.type());
            Component tip = Component.m_237115_("building.rkdcommand." + t.id())
                    .m_130946_(" " + hb.hp() + "/" + hb.max());
            g.m_280557_(this.f_96547_, tip, mx, my);
        }
        super.m_88315_(g, mx, my, pt);
        // a respawn is pending: leave the tactics screen
        if (mc.f_91074_ != null && BattleClient.hud.respawn() >= 0) {
            m_7379_();
        }
    }

    /** Own living units within 128 blocks of the player. */
    List<BattleUnit> ownUnits() {
        Minecraft mc = Minecraft.m_91087_();
        List<BattleUnit> l = new ArrayList<>();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return l;
        // Only living units inside a box of 128 blocks around the player are considered, and only
        // those of the player's own team.
        for (BattleUnit u : mc.f_91073_.m_6443_(BattleUnit.class, mc.f_91074_.m_20191_().m_82400_(128),
                e -> e.m_6084_()))
            if (u.team() == BattleClient.hud.myTeam()) l.add(u);
        return l;
    }

    /** The ground under a screen point: block raycast against the terrain, or null on a miss. */
    Vec3 groundAt(double mx, double my) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return null;
        Vec3[] r = BattleClient.ray(mx, my, this.f_96543_, this.f_96544_);
        Vec3 end = r[0].m_82549_(r[1].m_82490_(300));
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(r[0], end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.ANY, mc.f_91074_));
        if (hit.m_6662_() == HitResult.Type.MISS) return null;
        // This is the centre of the block above the hit, so the point sits on the surface rather
        // than inside it. Fluid.ANY lets water surfaces count as ground.
        return Vec3.m_82539_(hit.m_82425_().m_7494_());
    }

    /** A building under the point: the nearest box hit along the ray. */
    BattleNet.Bld buildingAt(double mx, double my) {
        Vec3[] r = BattleClient.ray(mx, my, this.f_96543_, this.f_96544_);
        Vec3 end = r[0].m_82549_(r[1].m_82490_(300));
        BattleNet.Bld best = null;
        double bd = Double.MAX_VALUE;
        for (BattleNet.Bld b : BattleClient.hud.buildings()) {
            BuildingType t = BuildingType.of(b.type());
            // The box is one block taller than the building's height.
            AABB box = new AABB(b.x(), b.y(), b.z(), b.x() + t.size, b.y() + t.height + 1, b.z() + t.size);
            Optional<Vec3> h = box.m_82371_(r[0], end);
            if (h.isPresent() && h.get().m_82557_(r[0]) < bd) {
                bd = h.get().m_82557_(r[0]);
                best = b;
            }
        }
        // terrain in front of the building wins when it lies outside the building's footprint,
        // so a click aimed at the ground does not pick a building behind it
        if (best != null) {
            Vec3 g = groundAt(mx, my);
            // These are squared distances, so the 4 is a margin on squares, not on blocks. Ground
            // only wins when it lies clearly nearer than the box hit.
            if (g != null && g.m_82557_(r[0]) + 4 < bd) {
                BuildingType t = BuildingType.of(best.type());
                // The footprint test keeps a one-block margin, so ground right at a building's
                // edge still counts as that building.
                if (g.f_82479_ < best.x() - 1 || g.f_82481_ < best.z() - 1 || g.f_82479_ > best.x() + t.size + 1
                        || g.f_82481_ > best.z() + t.size + 1) return null;
            }
        }
        return best;
    }

    /** A living entity under the point, by picking on the ray up to the ground. */
    Entity entityAt(double mx, double my) {
        Minecraft mc = Minecraft.m_91087_();
        Vec3[] r = BattleClient.ray(mx, my, this.f_96543_, this.f_96544_);
        Vec3 end = r[0].m_82549_(r[1].m_82490_(200));
        // Entities behind terrain are never picked, because the ray is cut at the first solid
        // block.
        BlockHitResult block = mc.f_91073_.m_45547_(new ClipContext(r[0], end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mc.f_91074_));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        EntityHitResult eh = ProjectileUtil.m_150175_(mc.f_91073_, mc.f_91074_, r[0], end,
                new AABB(r[0], end).m_82400_(1.5), e -> e instanceof LivingEntity && e != mc.f_91074_ && e.m_6084_(), 0.4f);
        return eh == null ? null : eh.m_82443_();
    }

    boolean isEnemy(Entity e) {
        if (e instanceof BattleUnit u) return u.team() != BattleClient.hud.myTeam();
        Minecraft mc = Minecraft.m_91087_();
        // Players count as enemies only when they are not allied with the local player. Other
        // entities never count.
        return e instanceof Player p && mc.f_91074_ != null && !mc.f_91074_.m_7307_(p);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Buttons get the click first. Only clicks above the bar become commands or selections.
        if (super.m_6375_(mx, my, button)) return true;
        if (my >= barTop) return false; // clicks on the button bar are not commands

        if (button == 0) {
            if (BattleClient.placing != null) {
                Vec3 at = groundAt(mx, my);
                if (at != null) {
                    BattleNet.toServer(new BattleNet.Place(BattleClient.placing.ordinal(),
                            (int) Math.floor(at.f_82479_), (int) Math.floor(at.f_82481_)));
                    // With shift held, placing mode stays on for repeated placement. Otherwise one
                    // placement ends it.
                    if (!m_96638_()) BattleClient.placing = null;
                }
                return true;
            }
            dragX = mx;
            dragY = my;
            dragging = true;
            return true;
        }
        if (button == 1) {
            if (BattleClient.placing != null) {
                // RMB while placing only cancels placing and gives no order.
                BattleClient.placing = null;
                return true;
            }
            command(mx, my);
            return true;
        }
        if (button == 2) {
            rotating = true;
            lastRotX = mx;
            lastRotY = my;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (button == 2 && rotating) {
            // middle-drag turns the view: yaw and pitch follow the cursor
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                // The view turns 0.6° per pixel of drag, so 50px turns it 30°. Pitch is clamped to
                // ±90.
                mc.f_91074_.m_146922_(mc.f_91074_.m_146908_() + (float) (mx - lastRotX) * 0.6f);
                mc.f_91074_.m_146926_(Math.max(-90, Math.min(90, mc.f_91074_.m_146909_() + (float) (my - lastRotY) * 0.6f)));
            }
            lastRotX = mx;
            lastRotY = my;
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (button == 2) rotating = false;
        if (button == 0 && dragging) {
            dragging = false;
            // A release within 4px of the press on both axes is a click; anything larger is a box
            // selection.
            boolean click = Math.abs(mx - dragX) < 4 && Math.abs(my - dragY) < 4;
            // The selection is cleared before the pick, so a plain click on empty ground deselects
            // everything. With shift held, units are only added.
            if (!m_96638_()) BattleClient.SELECTED.clear();
            if (click) {
                BattleUnit best = null;
                // The pick radius is 12px, stored squared (144) to match d.
                double bd = 12 * 12;
                for (BattleUnit u : ownUnits()) {
                    // Units are hit-tested at mid-height, while their pips are drawn above the
                    // head.
                    float[] s = BattleClient.project(u.m_20182_().m_82520_(0, u.m_20206_() * 0.5, 0), this.f_96543_, this.f_96544_);
                    if (s == null) continue;
                    double d = (s[0] - mx) * (s[0] - mx) + (s[1] - my) * (s[1] - my);
                    if (d < bd) {
                        bd = d;
                        best = u;
                    }
                }
                if (best != null) BattleClient.SELECTED.add(best.m_19879_());
                else {
                    BattleNet.Bld b = buildingAt(mx, my);
                    // A building screen opens only when no own unit projects within 12px of the
                    // click.
                    if (b != null && b.team() == BattleClient.hud.myTeam())
                        Minecraft.m_91087_().m_91152_(new BuildingScreen(b.id(), this));
                }
            } else {
                double x0 = Math.min(dragX, mx), x1 = Math.max(dragX, mx);
                double y0 = Math.min(dragY, my), y1 = Math.max(dragY, my);
                for (BattleUnit u : ownUnits()) {
                    float[] s = BattleClient.project(u.m_20182_().m_82520_(0, u.m_20206_() * 0.5, 0), this.f_96543_, this.f_96544_);
                    if (s != null && s[0] >= x0 && s[0] <= x1 && s[1] >= y0 && s[1] <= y1)
                        BattleClient.SELECTED.add(u.m_19879_());
                }
            }
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    void command(double mx, double my) {
        if (BattleClient.SELECTED.isEmpty()) return;
        // The same selection snapshot is sent with whichever order results.
        int[] ids = BattleClient.SELECTED.stream().mapToInt(Integer::intValue).toArray();
        Entity e = entityAt(mx, my);
        // Order of precedence: a living enemy first, then an enemy building, then bare ground. Own
        // units and buildings under the cursor fall through to a move.
        if (e != null && isEnemy(e)) {
            BattleNet.toServer(new BattleNet.Order(ids, BattleUnit.Order.ATTACK.ordinal(), e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_19879_(), -1));
            return;
        }
        BattleNet.Bld b = buildingAt(mx, my);
        if (b != null && b.team() != BattleClient.hud.myTeam()) {
            BuildingType t = BuildingType.of(b.type());
            BattleNet.toServer(new BattleNet.Order(ids, BattleUnit.Order.ATTACK.ordinal(),
                    b.x() + t.size / 2.0, b.y() + 1, b.z() + t.size / 2.0, -1, b.id()));
            return;
        }
        Vec3 at = groundAt(mx, my);
        if (at == null) return;
        int type = m_96637_() ? BattleUnit.Order.MOVE.ordinal() : BattleUnit.Order.ATTACK_MOVE.ordinal();
        BattleNet.toServer(new BattleNet.Order(ids, type, at.f_82479_, at.f_82480_, at.f_82481_, -1, -1));
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            // This marks the target with 8 of the 9 points of a 3×3 grid, 0.6 apart. i = 8, the
            // (+0.6, +0.6) corner, is never drawn.
            for (int i = 0; i < 8; i++) {
                mc.f_91073_.m_7106_(ParticleTypes.f_123748_,
                        at.f_82479_ + (i % 3 - 1) * 0.6, at.f_82480_ + 0.2, at.f_82481_ + (i / 3 - 1) * 0.6, 0, 0.05, 0);
            }
        }
    }

    void selectAll() {
        BattleClient.SELECTED.clear();
        for (BattleUnit u : ownUnits()) BattleClient.SELECTED.add(u.m_19879_());
    }

    void orderFollow() {
        Minecraft mc = Minecraft.m_91087_();
        if (BattleClient.SELECTED.isEmpty() || mc.f_91074_ == null) return;
        BattleNet.toServer(new BattleNet.Order(BattleClient.SELECTED.stream().mapToInt(Integer::intValue).toArray(),
                BattleUnit.Order.FOLLOW.ordinal(), mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(), -1, -1));
    }

    void orderStop() {
        Minecraft mc = Minecraft.m_91087_();
        if (BattleClient.SELECTED.isEmpty() || mc.f_91074_ == null) return;
        BattleNet.toServer(new BattleNet.Order(BattleClient.SELECTED.stream().mapToInt(Integer::intValue).toArray(),
                BattleUnit.Order.IDLE.ordinal(), mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(), -1, -1));
    }

    /**
     * Give self-movement to the general: the movement keys (WASD + jump/sneak/sprint) pressed or
     * released in this screen are driven straight into their keymaps, so vanilla client-side
     * movement works while the world keeps ticking.
     */
    boolean movementKey(int key, int scan, boolean down) {
        Minecraft mc = Minecraft.m_91087_();
        InputConstants.Key k = InputConstants.m_84827_(key, scan);
        for (KeyMapping m : new KeyMapping[]{
                mc.f_91066_.f_92085_, mc.f_91066_.f_92087_, mc.f_91066_.f_92086_, mc.f_91066_.f_92088_,
                mc.f_91066_.f_92089_, mc.f_91066_.f_92090_, mc.f_91066_.f_92091_}) {
            if (m.isActiveAndMatches(k)) {
                // Only the first matching mapping is driven. A key bound to two of these moves
                // just the first one in this list.
                KeyMapping.m_90837_(k, down);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // The command key closes the screen as well as opening it.
        if (BattleClient.COMMAND_KEY.m_90832_(key, scan)) {
            m_7379_();
            return true;
        }
        // 256 is Escape. While placing, it cancels placing instead of closing the screen.
        if (key == 256 && BattleClient.placing != null) {
            BattleClient.placing = null;
            return true;
        }
        // Movement keys are consumed here so they do not reach the screen's own key handling.
        if (movementKey(key, scan, true)) return true;
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7920_(int key, int scan, int mods) {
        if (movementKey(key, scan, false)) return true;
        return super.m_7920_(key, scan, mods);
    }

    @Override
    public void m_7861_() {
        BattleClient.placing = null;
        BattleClient.ghost = null;
        // Held movement keys were driven straight into their keymaps, so every key is released
        // here; otherwise the general keeps walking after the screen closes.
        KeyMapping.m_90847_();
    }
}
