// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft (written from the mod's calls): the client side of the one-process host.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    // a 1920x1080 window at GUI scale 3
    public static final int WIDTH = 640, HEIGHT = 360;

    private static Minecraft instance;

    /** player, level, screen, font, options, gui */
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final Gui f_91065_;

    private final ToastComponent toasts = new ToastComponent();
    private final SoundManager sounds = new SoundManager();
    private final TextureManager textures = new TextureManager();
    private final RenderBuffers buffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderers = new EntityRenderDispatcher();
    private final Camera camera = new Camera();
    /** Layer definitions (Forge's RegisterLayerDefinitions fills ForgeHooksClient.LAYER_DEFINITIONS). */
    public final EntityModelSet models = new EntityModelSet();

    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ForgeGui forgeGui;
    private ServerPlayer serverPlayer;
    private GuiGraphics lastScreenDraw, lastHudDraw;
    private int mouseX = -1, mouseY = -1;
    private long ticks;
    private boolean releaseShift;

    private Minecraft() {
        instance = this;
        f_91065_ = new Gui(this, itemRenderer);
        entityRenderers.f_114358_ = camera;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        if (instance == null) new Minecraft();
        return instance;
    }

    // ---- what the mod calls ----

    /** setScreen: the old screen's removed(), then the new one's init at WIDTH x HEIGHT */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null) old.m_7861_();
        f_91080_ = screen;
        lastScreenDraw = null;
        if (screen != null) {
            screen.m_6575_(this, WIDTH, HEIGHT);
            launcher.Out.print("[screen] " + screen.getClass().getSimpleName() + " " + screen.m_96636_().getString());
        } else if (old != null) {
            launcher.Out.print("[screen] closed");
        }
    }

    /** getToasts */
    public ToastComponent m_91300_() { return toasts; }
    /** getSoundManager */
    public SoundManager m_91106_() { return sounds; }
    /** getTextureManager */
    public TextureManager m_91097_() { return textures; }
    /** renderBuffers */
    public RenderBuffers m_91269_() { return buffers; }
    /** getItemRenderer */
    public ItemRenderer m_91291_() { return itemRenderer; }
    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() { return entityRenderers; }

    public void execute(Runnable r) { synchronized (tasks) { tasks.add(r); } }

    // ---- launcher side ----

    /**
     * Connects the client to this ServerPlayer (null disconnects): the LocalPlayer mirrors it from now on, its
     * connection hands vanilla packets to {@link #handlePacket}, Forge's network glue delivers S->C work to this
     * client's queue, and ClientPlayerNetworkEvent LoggingIn / LoggingOut fire.
     */
    public void login(ServerPlayer sp) {
        if (serverPlayer != null && serverPlayer != sp) {
            if (serverPlayer.f_8906_ != null) serverPlayer.f_8906_.client = null;
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        serverPlayer = sp;
        if (sp == null) {
            m_91152_(null);
            f_91074_ = null;
            f_91073_ = null;
            NetworkHooks.clientPlayer = () -> null;
            return;
        }
        if (sp.f_8906_ != null) sp.f_8906_.client = this::handlePacket;
        NetworkHooks.clientQueue = this::execute;
        NetworkHooks.clientPlayer = () -> serverPlayer;
        syncPlayer();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** The client's side of vanilla S->C packets: titles are shown (printed), the border is set on the client level; other world packets need nothing (the client reads the server's level). */
    public void handlePacket(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket t) launcher.Out.print("[title] " + t.m_179392_().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket t) launcher.Out.print("[subtitle] " + t.m_179385_().getString());
        else if (packet instanceof ClientboundInitializeBorderPacket b) {
            syncPlayer(); // the player may have just changed level: the border belongs to the new one
            WorldBorder w = f_91073_.m_6857_(), sent = b.toBorder();
            w.m_61949_(sent.m_6347_(), sent.m_6345_()); w.m_61917_(sent.m_61959_()); w.m_61952_(sent.m_61967_()); w.m_61944_(sent.m_61968_());
            launcher.Out.print("[border] " + b);
        }
    }

    private void syncPlayer() {
        if (serverPlayer == null) return;
        if (f_91073_ == null || f_91073_.server() != serverPlayer.m_9236_()) f_91073_ = new ClientLevel(serverPlayer.m_9236_());
        if (f_91074_ == null || f_91074_.server() != serverPlayer) f_91074_ = new LocalPlayer(this, f_91073_, serverPlayer);
        f_91074_.sync(f_91073_);
        camera.setup(f_91074_.m_146892_(), f_91074_.m_146908_(), f_91074_.m_146909_());
    }

    /** Presses a key mapping by name; "shift+NAME" holds shift until the end of the next client tick. False if no such mapping. */
    public boolean pressMapping(String spec) {
        boolean shift = spec.startsWith("shift+");
        String name = shift ? spec.substring(6) : spec;
        if (!KeyMapping.press(name)) return false;
        if (shift) { Screen.shiftDown = true; releaseShift = true; }
        return true;
    }

    /** One client tick: ClientTickEvent START, queued tasks, player mirror, screen tick, END, then a frame. */
    public void clientTick() {
        ticks++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        runTasks();
        syncPlayer();
        if (f_91080_ != null) {
            try {
                f_91080_.m_86600_();
            } catch (RuntimeException e) {
                screenError("tick", e);
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (releaseShift) { Screen.shiftDown = false; releaseShift = false; }
        renderFrame();
    }

    /** A frame between ticks (the game draws many): queued tasks run, the player is mirrored, then renderFrame. */
    public void frame() {
        runTasks();
        syncPlayer();
        renderFrame();
    }

    private void runTasks() {
        List<Runnable> run;
        synchronized (tasks) { run = new ArrayList<>(tasks); tasks.clear(); }
        for (Runnable r : run) r.run();
    }

    /** Draws the level (its stage events), then the HUD and the open screen into fresh recorders. */
    public void renderFrame() {
        renderLevel();
        lastHudDraw = renderHud();
        if (f_91080_ != null) {
            Screen s = f_91080_;
            GuiGraphics g = new GuiGraphics(WIDTH, HEIGHT);
            try {
                s.m_88315_(g, mouseX, mouseY, 0f);
            } catch (RuntimeException e) {
                screenError("render", e);
            }
            if (s == f_91080_) lastScreenDraw = g;
        }
    }

    /** A screen's tick or render threw: printed, the launcher goes on. */
    private void screenError(String what, RuntimeException e) {
        launcher.Out.print("[screen] " + f_91080_.getClass().getSimpleName() + " " + what + " failed: " + e);
        e.printStackTrace(System.out);
    }

    /**
     * The level's part of a frame: Forge's RenderLevelStageEvent for the stages the mod draws in (after the
     * translucent blocks, after the particles), with the camera at the player's eyes, a view pose rotated as
     * the camera looks (pitch, then yaw + 180) and a 70° perspective over the window's aspect.
     */
    private void renderLevel() {
        if (f_91074_ == null || f_91073_ == null) return;
        camera.setup(f_91074_.m_146892_(), f_91074_.m_146908_(), f_91074_.m_146909_());
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70), (float) WIDTH / HEIGHT, 0.05f, 12 * 16 * 4);
        PoseStack pose = new PoseStack();
        pose.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        pose.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180f));
        for (RenderLevelStageEvent.Stage stage : new RenderLevelStageEvent.Stage[] {
                RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_PARTICLES })
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, projection, (int) ticks, 0f, camera));
    }

    /** Runs every GUI overlay (Forge's GuiOverlayManager, bottom to top) into a new recorder; nothing if hideGui. */
    public GuiGraphics renderHud() {
        GuiGraphics g = new GuiGraphics(WIDTH, HEIGHT);
        if (f_91066_.f_92062_) return g;
        if (forgeGui == null) forgeGui = new ForgeGui(this);
        for (NamedGuiOverlay o : GuiOverlayManager.getOverlays()) o.overlay().render(forgeGui, g, 0f, WIDTH, HEIGHT);
        return g;
    }

    /** The widgets of the open screen, in the order they were added (what click N / type N index). */
    public List<AbstractWidget> widgets() {
        List<AbstractWidget> l = new ArrayList<>();
        if (f_91080_ == null) return l;
        for (Renderable r : f_91080_.renderables()) if (r instanceof AbstractWidget w && !l.contains(w)) l.add(w);
        for (GuiEventListener c : f_91080_.m_6702_()) if (c instanceof AbstractWidget w && !l.contains(w)) l.add(w);
        return l;
    }

    /**
     * The open screen as text: class and title, each visible widget (index kind message active), then the text it draws;
     * with all=true every box, outline, item and image drawn is listed too, in drawing order.
     */
    public List<String> describeScreen(boolean all) {
        List<String> out = new ArrayList<>();
        if (f_91080_ == null) { out.add("no screen"); return out; }
        out.add(f_91080_.getClass().getSimpleName() + " \"" + f_91080_.m_96636_().getString() + "\"");
        List<AbstractWidget> ws = widgets();
        for (int i = 0; i < ws.size(); i++) {
            AbstractWidget w = ws.get(i);
            if (!w.f_93624_) continue;
            String tip = w.m_278622_() == null ? "" : " tooltip=\"" + w.m_278622_() + "\"";
            out.add("  [" + i + "] " + w + " @" + w.m_252754_() + "," + w.m_252907_() + " " + w.f_93618_ + "x" + w.f_93619_ + tip);
        }
        if (lastScreenDraw == null) renderFrame();
        if (lastScreenDraw != null) {
            if (all) for (GuiGraphics.Drawn d : lastScreenDraw.drawn()) out.add("  | " + d);
            else for (String t : lastScreenDraw.texts()) out.add("  | " + t);
        }
        return out;
    }

    /** The HUD overlays' text, freshly drawn. */
    public List<String> describeHud() {
        lastHudDraw = renderHud();
        List<String> out = new ArrayList<>();
        for (String t : lastHudDraw.texts()) out.add("  | " + t);
        return out;
    }

    /** Clicks the middle of widget N (press and release). False if no such visible widget. */
    public boolean clickWidget(int index) {
        List<AbstractWidget> ws = widgets();
        if (index < 0 || index >= ws.size()) return false;
        AbstractWidget w = ws.get(index);
        if (!w.f_93624_) return false;
        return clickAt(w.m_252754_() + w.f_93618_ / 2.0, w.m_252907_() + w.f_93619_ / 2.0, 0);
    }

    /** A mouse click at X Y (button 0 left, 1 right) on the open screen. */
    public boolean clickAt(double x, double y, int button) {
        if (f_91080_ == null) return false;
        mouseX = (int) x;
        mouseY = (int) y;
        Screen s = f_91080_;
        s.m_94757_(x, y);
        renderFrame(); // the pointer is drawn there (hover) before it presses
        if (f_91080_ != s) return false;
        boolean handled = s.m_6375_(x, y, button);
        if (f_91080_ == s) s.m_6348_(x, y, button);
        renderFrame();
        return handled;
    }

    /** Focuses EditBox N, clears it, and types TEXT into it key by key. */
    public boolean typeInto(int index, String text) {
        List<AbstractWidget> ws = widgets();
        if (f_91080_ == null || index < 0 || index >= ws.size() || !(ws.get(index) instanceof EditBox box)) return false;
        Screen s = f_91080_;
        s.m_7522_(box);
        box.m_94144_("");
        for (char c : text.toCharArray()) if (f_91080_ == s) s.m_5534_(c, 0);
        renderFrame();
        return true;
    }

    /** Presses and releases a key on the open screen: a GLFW key name ("escape", "enter", "tab", "backspace", "up", "f1", "a", "1"...). */
    public boolean pressKey(String name) {
        if (name.toLowerCase().startsWith("shift+")) {
            boolean was = Screen.shiftDown;
            Screen.shiftDown = true;
            try { return pressKey(name.substring(6)); } finally { Screen.shiftDown = was; }
        }
        int code = keyCode(name);
        if (code < 0) return false;
        if (f_91080_ == null) {
            KeyMapping.m_90835_(com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM.m_84895_(code));
            return true;
        }
        Screen s = f_91080_;
        int mods = Screen.shiftDown ? 1 : 0;
        boolean handled = s.m_7933_(code, 0, mods);
        if (!handled && name.length() == 1 && f_91080_ == s) handled = s.m_5534_(Screen.shiftDown ? Character.toUpperCase(name.charAt(0)) : name.charAt(0), mods);
        if (f_91080_ == s) s.m_7920_(code, 0, mods);
        renderFrame();
        return handled;
    }

    /** GLFW key code for a name, -1 if unknown. */
    public static int keyCode(String name) {
        String n = name.toLowerCase();
        if (n.length() == 1) {
            char c = Character.toUpperCase(n.charAt(0));
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') return c;
        }
        if (n.matches("f([1-9]|1[0-2])")) return 289 + Integer.parseInt(n.substring(1));
        return switch (n) {
            case "escape", "esc" -> 256;
            case "enter", "return" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "delete" -> 261;
            case "right" -> 262;
            case "left" -> 263;
            case "down" -> 264;
            case "up" -> 265;
            case "home" -> 268;
            case "end" -> 269;
            case "space" -> 32;
            case "shift" -> 340;
            case "ctrl", "control" -> 341;
            default -> -1;
        };
    }

    /** Mouse wheel on the open screen at the last mouse position (or the middle): delta > 0 scrolls up. */
    public boolean scroll(double delta) {
        if (f_91080_ == null) return false;
        double x = mouseX < 0 ? WIDTH / 2.0 : mouseX, y = mouseY < 0 ? HEIGHT / 2.0 : mouseY;
        boolean handled = f_91080_.m_6050_(x, y, delta);
        renderFrame();
        return handled;
    }

    /** Closes the open screen as Escape does (its onClose). */
    public void closeScreen() {
        if (f_91080_ != null) f_91080_.m_7379_();
    }
}
