package de.peldedor.command.battle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.peldedor.command.battle.BattleNet;
import de.peldedor.command.battle.BattleRegistry;
import de.peldedor.command.battle.BattleUnit;
import de.peldedor.command.play.Teams;
import de.peldedor.command.sim.battle.BuildingType;
import de.peldedor.command.sim.battle.Minigames;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;

/** Client side of the live battle. Owns the hud payload and the RTS selection. */
public final class BattleClient {

    public static BattleNet.Hud hud = BattleNet.Hud.NONE;
    /** Wall-clock time (ms) when the hud last arrived. */
    static long hudAt;

    public record FeedLine(BattleNet.Feed feed, long at) {}
    public static final Deque<FeedLine> FEED = new ArrayDeque<>();

    /** Entity ids of the selected units. */
    public static final Set<Integer> SELECTED = new HashSet<>();
    public static final KeyMapping COMMAND_KEY = new KeyMapping("key.rkdcommand.command_view", GLFW.GLFW_KEY_V, "key.categories.rkdcommand");

    /** Building type currently being placed. */
    static BuildingType placing;
    /** Where the placement ghost stands, in world coordinates. */
    static Vec3 ghost;

    private BattleClient() {}

    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent e) -> e.register(COMMAND_KEY));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
            e.registerEntityRenderer(BattleRegistry.UNIT.get(), UnitRenderers.Dispatch::new);
        });
        modBus.addListener((EntityRenderersEvent.RegisterLayerDefinitions e) ->
                e.registerLayerDefinition(UnitRenderers.GOLEM_LAYER, UnitRenderers.GolemModel::layer));
        modBus.addListener((RegisterGuiOverlaysEvent e) -> e.registerAboveAll("battle_hud", BattleHud::render));
        MinecraftForge.EVENT_BUS.addListener(BattleClient::clientTick);
        MinecraftForge.EVENT_BUS.addListener(BattleClient::renderLevel);
        BattleBars.register();
        // Optional screenshot harness, loaded only when the system property is set.
        if (System.getProperty("rkdcommand.battleshots") != null) {
            try {
                Class.forName("de.peldedor.command.gametest.BattleShots").getMethod("init").invoke(null);
            } catch (ReflectiveOperationException ex) {
                // A harness that is requested but cannot be loaded stops startup instead of being
                // skipped.
                throw new IllegalStateException(ex);
            }
        }
    }

    /** True while a battle hud with a battle id arrived within the last five seconds. */
    public static boolean active() {
        return hud.battleId() != 0 && System.currentTimeMillis() - hudAt < 5000;
    }

    public static void hud(BattleNet.Hud h) {
        hud = h;
        hudAt = System.currentTimeMillis();
        // Battle id 0 means there is no battle, so all battle-only client state is reset.
        if (h.battleId() == 0) {
            SELECTED.clear();
            FEED.clear();
            placing = null;
            // Battle over: close the battle screens.
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91080_ instanceof CommandScreen || mc.f_91080_ instanceof BuildingScreen) {
                mc.m_91152_(null);
            }
        }
    }

    public static void feed(BattleNet.Feed f) {
        // Newest first. Only the six most recent lines are kept.
        FEED.addFirst(new FeedLine(f, System.currentTimeMillis()));
        while (FEED.size() > 6) FEED.removeLast();
    }

    public static void open(BattleNet.Open o) {
        Minecraft mc = Minecraft.m_91087_();
        switch (o.screen()) {
            case 0 -> mc.m_91152_(new BattleLobbyScreen());
            case 1 -> {
                try {
                    // The building screen's data must be an integer. Malformed data is ignored and
                    // no screen opens.
                    mc.m_91152_(new BuildingScreen(Integer.parseInt(o.data())));
                } catch (NumberFormatException ignored) {}
            }
            case 2 -> openCommandView();
            // Unknown screen codes do nothing.
            default -> {}
        }
    }

    public static void minigame(BattleNet.MinigameOpen m) {
        Minecraft mc = Minecraft.m_91087_();
        if (m.type() == Minigames.Type.RHYTHM.ordinal()) {
            mc.m_91152_(new RhythmScreen(m.session(), m.seed()));
        } else {
            mc.m_91152_(new SortScreen(m.session(), m.seed()));
        }
    }

    /** Open the command view, or tell the player they are not in a battle. */
    public static void openCommandView() {
        Minecraft mc = Minecraft.m_91087_();
        if (!active()) {
            if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237115_("message.rkdcommand.battle.not_in"), true);
            return;
        }
        mc.m_91152_(new CommandScreen());
    }

    static void clientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Drains every queued press so none carry into later ticks. A press only opens the view
        // when no screen is showing and the battle is RTS.
        while (COMMAND_KEY.m_90859_()) {
            if (mc.f_91080_ == null && active() && hud.rts()) openCommandView();
        }
        // No fresh hud for five seconds: reset to the empty hud.
        if (hud.battleId() != 0 && !active()) hud(BattleNet.Hud.NONE);
        // Once a second, drop units that are gone or dead from the selection.
        if (mc.f_91073_ != null && !SELECTED.isEmpty() && mc.f_91073_.m_46467_() % 20 == 0) {
            SELECTED.removeIf(id -> {
                var entity = mc.f_91073_.m_6815_(id);
                // Ids that no longer resolve to a living BattleUnit are dropped.
                return !(entity instanceof BattleUnit u) || !u.m_6084_();
            });
        }
    }

    // --- world overlay: selection boxes, own buildings, build ghost ----

    static final Matrix4f VIEW_PROJ = new Matrix4f();
    static Vec3 cam = Vec3.f_82478_;
    static boolean matricesValid;

    /**
     * Runs only at the translucent stage. The matrices are stored before the active check, so
     * picking has current values whenever a frame has rendered.
     */
    static void renderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        cam = e.getCamera().m_90583_();
        // Captured each frame so the mouse picking projects screen rays with the same math.
        VIEW_PROJ.set(e.getProjectionMatrix()).mul(e.getPoseStack().m_85850_().m_252922_());
        matricesValid = true;
        if (!active()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        PoseStack pose = e.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        VertexConsumer lines = buf.m_6299_(RenderType.m_110504_());
        // Must stay paired with the pop below, or the camera translation leaks into later
        // rendering.
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        // Selection boxes show in the command view or while holding the command staff.
        boolean showSel = mc.f_91080_ instanceof CommandScreen
                || (mc.f_91074_ != null && (mc.f_91074_.m_21205_().m_150930_(BattleRegistry.COMMAND_STAFF.get())
                || mc.f_91074_.m_21206_().m_150930_(BattleRegistry.COMMAND_STAFF.get())));
        if (showSel) {
            for (int id : SELECTED) {
                var entity = mc.f_91073_.m_6815_(id);
                if (entity == null) continue;
                AABB b = entity.m_20191_().m_82400_(0.15);
                LevelRenderer.m_109646_(pose, lines, b, 0.3f, 1f, 0.9f, 1f);
            }
        }
        // In the command view, own buildings are outlined in the team colour.
        boolean command = mc.f_91080_ instanceof CommandScreen;
        if (command) {
            for (BattleNet.Bld bld : hud.buildings()) {
                if (bld.team() != hud.myTeam()) continue;
                BuildingType t = BuildingType.of(bld.type());
                // Starts one block above the stored y. The outline spans size by height blocks
                // from the stored corner.
                AABB box = new AABB(bld.x(), bld.y() + 1, bld.z(), bld.x() + t.size,
                        bld.y() + t.height + 1, bld.z() + t.size);
                // Team index wraps onto the eight dye colours. The shifts split 0xRRGGBB into 0..1
                // channels.
                int rgb = Teams.DYES[bld.team() % 8].m_41071_();
                LevelRenderer.m_109646_(pose, lines, box, ((rgb >> 16) & 255) / 255f,
                        ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f, 0.6f);
            }
        }
        if (command && placing != null && ghost != null) {
            int half = placing.half();
            int cx = (int) Math.floor(ghost.f_82479_), cz = (int) Math.floor(ghost.f_82481_);
            int y = (int) Math.floor(ghost.f_82480_);
            // The ghost box is 2*half+1 blocks wide around the cursor block; for example, cx=10
            // and half=1 give x 9 to 12.
            AABB box = new AABB(cx - half, y, cz - half, cx + half + 1, y + placing.height, cz + half + 1);
            boolean ok = hud.ore() >= placing.cost && !overlaps(cx, cz, half);
            // Green when ore covers the cost and the spacing test passes, red otherwise.
            LevelRenderer.m_109646_(pose, lines, box, ok ? 0.3f : 1f, ok ? 1f : 0.25f, 0.3f, 1f);
        }

        pose.m_85849_();
        // Flushes the batched lines after the pose is popped.
        buf.m_109912_(RenderType.m_110504_());
    }

    /** True when a footprint centred at cx/cz comes within two blocks of any existing building. */
    static boolean overlaps(int cx, int cz, int half) {
        for (BattleNet.Bld b : hud.buildings()) {
            BuildingType t = BuildingType.of(b.type());
            int ox = b.x() + t.half(), oz = b.z() + t.half();
            if (Math.abs(ox - cx) <= t.half() + half + 2 && Math.abs(oz - cz) <= t.half() + half + 2) return true;
        }
        return false;
    }

    /** Project a world point into GUI pixels using the last rendered matrices. */
    static float[] project(Vec3 p, int guiW, int guiH) {
        if (!matricesValid) return null;
        Vector4f v = new Vector4f((float) (p.f_82479_ - cam.f_82479_), (float) (p.f_82480_ - cam.f_82480_), (float) (p.f_82481_ - cam.f_82481_), 1f);
        VIEW_PROJ.transform(v);
        // A w at or near zero means the point is at or behind the camera, and dividing by it would
        // give meaningless coordinates.
        if (v.w <= 0.05f) return null;
        float nx = v.x / v.w, ny = v.y / v.w;
        // Maps normalised -1..1 to pixels with y flipped: nx=-1 gives x 0, and ny=1 gives the top
        // row.
        return new float[] { (nx + 1f) * 0.5f * guiW, (1f - ny) * 0.5f * guiH };
    }

    /**
     * Cast a ray through a screen pixel: origin and unit direction in world space,
     * taken from the unprojected near (-1) and far (+1) clip-space points.
     */
    static Vec3[] ray(double mx, double my, int guiW, int guiH) {
        Matrix4f inv = new Matrix4f(VIEW_PROJ).invert();
        float nx = (float) (mx / guiW * 2 - 1), ny = (float) (1 - my / guiH * 2);
        Vector4f near = new Vector4f(nx, ny, -1f, 1f);
        Vector4f far = new Vector4f(nx, ny, 1f, 1f);
        inv.transform(near); inv.transform(far);
        // Perspective divide. Without it the near and far points stay in homogeneous form, and the
        // direction is wrong.
        near.div(near.w); far.div(far.w);
        // The unprojected point is relative to the camera, so the camera position is added back.
        Vec3 o = cam.m_82520_(near.x, near.y, near.z);
        Vec3 d = new Vec3(far.x - near.x, far.y - near.y, far.z - near.z).m_82541_();
        return new Vec3[] { o, d };
    }
}
