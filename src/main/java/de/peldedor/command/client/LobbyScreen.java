/*
 * Keeps one MapOptions object, edits it in place with cycle buttons and a seed box, and shows a
 * live preview of the map those options produce. Every edit calls changed(), which only marks the
 * preview dirty and records the time. The tick method waits until 250 ms have passed since the
 * last change and no job is running. It then checks a copy of the options and hands map generation
 * and pixel rendering to a single background thread. The finished pixels come back on the client
 * thread, where upload fills a texture and builds the status line that render draws. Generate
 * sends the encoded options over the network and closes the screen; removal stops the worker and
 * releases the texture.
 */
package de.peldedor.command.client;

import com.mojang.blaze3d.platform.NativeImage;

import de.peldedor.command.Config;
import de.peldedor.command.net.Net;
import de.peldedor.command.sim.map.MapGenerator;
import de.peldedor.command.sim.map.MapOptions;
import de.peldedor.command.sim.map.MapPlan;
import de.peldedor.command.sim.map.PreviewRenderer;
import de.peldedor.command.sim.map.Terrain;
import de.peldedor.command.sim.map.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** The map lobby: live preview on the left, settings on the right. */
public class LobbyScreen extends Screen {
    private static final int BG = 0xE0101C22;
    private static final int ACCENT = 0xFF4DD0E1; // teal
    private static final int TEXT = 0xFFB0BEC5;

    private final MapOptions opts;
    /**
     * A single thread means preview jobs run one after another; it is a daemon so it never keeps
     * the process alive, and runs at minimum priority so the game stays responsive.
     */
    private final ExecutorService exec = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rkdcommand-preview");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });
    private Future<?> pending;
    private boolean dirty = true;
    private long dirtyAt;
    private DynamicTexture texture;
    private ResourceLocation textureId;
    private int texSize;
    /**
     * Volatile because the worker thread writes status when generation fails while render reads
     * it.
     */
    private volatile MapPlan plan;
    private volatile String status = "";

    private EditBox seedBox;
    /**
     * Top-left corner of the square preview and its side length; render and upload both rely on
     * these.
     */
    private int px, py, ps;

    public LobbyScreen(MapOptions options) {
        super(Component.m_237115_("screen.rkdcommand.lobby"));
        this.opts = options;
    }

    @Override
    protected void m_7856_() {
        // left: preview (square); right: the settings
        ps = Math.max(120, Math.min(this.f_96544_ - 56, this.f_96543_ - 290));
        px = 12;
        py = 30;

        int colX = px + ps + 12;
        // Width of each settings column, capped at 130; at colX 448 on an 854-wide screen,
        // (854-448-16)/2 = 195, so the cap applies.
        int w = Math.min(130, (this.f_96543_ - colX - 16) / 2);
        int h = 18, gap = 21;
        List<AbstractWidget> list = new ArrayList<>();

        // nearestSize snaps the stored size to a listed value, so the button has a valid starting
        // entry even for an unlisted size.
        list.add(CycleButton.<Integer>m_168894_(v -> Component.m_237113_(v + "²"))
                .m_168961_(256, 384, 512, 768, 1024).m_168948_(nearestSize(opts.size))
                .m_168936_(0, 0, w, h, tr("size"), (b, v) -> { opts.size = v; changed(); }));
        list.add(CycleButton.<Integer>m_168894_(v -> Component.m_237113_(String.valueOf(v)))
                .m_168961_(2, 3, 4, 5, 6, 7, 8).m_168948_(opts.teams)
                .m_168936_(0, 0, w, h, tr("teams"), (b, v) -> { opts.teams = v; changed(); }));
        list.add(CycleButton.<Integer>m_168894_(v -> Component.m_237113_(String.valueOf(v)))
                .m_168961_(1, 2, 3, 4).m_168948_(opts.playersPerTeam)
                .m_168936_(0, 0, w, h, tr("players"), (b, v) -> { opts.playersPerTeam = v; changed(); }));
        list.add(CycleButton.<MapOptions.Layout>m_168894_(v -> enumName("layout", v))
                .m_168961_(MapOptions.Layout.values()).m_168948_(opts.layout)
                .m_168936_(0, 0, w, h, tr("layout"), (b, v) -> { opts.layout = v; changed(); }));
        list.add(CycleButton.<Terrain>m_168894_(v -> Component.m_237115_("terrain.rkdcommand." + v.id()))
                .m_168961_(Terrain.values()).m_168948_(opts.terrain)
                .m_168936_(0, 0, w, h, tr("terrain"), (b, v) -> { opts.terrain = v; changed(); }));
        // "auto" is listed first and stands for a null theme, meaning no fixed theme is chosen.
        List<String> themes = new ArrayList<>(List.of("auto"));
        for (Theme t : Theme.values()) {
            themes.add(t.id());
        }
        list.add(CycleButton.<String>m_168894_(v -> Component.m_237115_("theme.rkdcommand." + v)).m_232502_(themes)
                .m_168948_(opts.theme == null ? "auto" : opts.theme.id())
                .m_168936_(0, 0, w, h, tr("theme"), (b, v) -> {
                    // Turns the theme id back into its constant by upper-casing it, so this only
                    // works while each id equals its constant name in lower case.
                    opts.theme = v.equals("auto") ? null : Theme.valueOf(v.toUpperCase(Locale.ROOT));
                    changed();
                }));
        list.add(CycleButton.<MapOptions.ResourceMode>m_168894_(v -> enumName("resources", v))
                .m_168961_(MapOptions.ResourceMode.values()).m_168948_(opts.resources)
                .m_168936_(0, 0, w, h, tr("resources"), (b, v) -> { opts.resources = v; changed(); }));
        list.add(CycleButton.<Double>m_168894_(v -> Component.m_237113_("×" + v))
                .m_168961_(0.5, 1.0, 2.0, 3.0).m_168948_(nearest(opts.resourceAmount, 0.5, 1.0, 2.0, 3.0))
                .m_168936_(0, 0, w, h, tr("amount"), (b, v) -> { opts.resourceAmount = v; changed(); }));
        list.add(CycleButton.<MapOptions.EventDensity>m_168894_(v -> enumName("events", v))
                .m_168961_(MapOptions.EventDensity.values()).m_168948_(opts.events)
                .m_168936_(0, 0, w, h, tr("events"), (b, v) -> { opts.events = v; changed(); }));
        list.add(CycleButton.<Double>m_168894_(v -> Component.m_237113_("×" + v))
                .m_168961_(0.0, 0.5, 1.0, 1.5, 2.0).m_168948_(nearest(opts.vegetation, 0.0, 0.5, 1.0, 1.5, 2.0))
                .m_168936_(0, 0, w, h, tr("vegetation"), (b, v) -> { opts.vegetation = v; changed(); }));
        list.add(CycleButton.<MapOptions.BridgeChoice>m_168894_(v -> enumName("bridges", v))
                .m_168961_(MapOptions.BridgeChoice.values()).m_168948_(opts.bridges)
                .m_168936_(0, 0, w, h, tr("bridges"), (b, v) -> { opts.bridges = v; changed(); }));
        list.add(CycleButton.m_168916_(opts.landBridges)
                .m_168936_(0, 0, w, h, tr("landbridges"), (b, v) -> { opts.landBridges = v; changed(); }));
        list.add(CycleButton.m_168916_(opts.tunnels)
                .m_168936_(0, 0, w, h, tr("tunnels"), (b, v) -> { opts.tunnels = v; changed(); }));

        // lay the widgets out in columns of `rows` each
        int rows = Math.max(1, (this.f_96544_ - py - 70) / gap);
        // Fills columns top to bottom: widget i goes to column i / rows and row i % rows. On a
        // 300-high screen rows = 200/21 = 9, so widgets 0–8 form the first column and 9–12 the
        // second.
        for (int i = 0; i < list.size(); i++) {
            AbstractWidget wd = list.get(i);
            wd.m_252865_(colX + (i / rows) * (w + 6));
            wd.m_253211_(py + (i % rows) * gap);
            this.m_142416_(wd);
        }

        // bottom rows: seed + reroll, then generate + cancel
        int by = this.f_96544_ - 46;
        seedBox = new EditBox(this.f_96547_, colX, by, 110, 18, tr("seed"));
        seedBox.m_94144_(String.valueOf(opts.seed));
        // Text that does not parse is ignored until it does. The equality check stops a second
        // changed() when reroll writes a seed that is already stored.
        seedBox.m_94151_(s -> {
            try {
                long v = Long.parseLong(s.trim());
                if (v != opts.seed) {
                    opts.seed = v;
                    changed();
                }
            } catch (RuntimeException ignored) {
                // mid-edit text — wait for a valid seed
            }
        });
        this.m_142416_(seedBox);
        this.m_142416_(Button.m_253074_(tr("reroll"), b -> {
            // New seed in the range 0 to 999,999,999; opts.seed is set before the box text so the
            // responder sees no difference.
            opts.seed = (long) (Math.random() * 1_000_000_000);
            seedBox.m_94144_(String.valueOf(opts.seed));
            changed();
        }).m_252987_(colX + 116, by, 90, 18).m_253136_());

        this.m_142416_(Button.m_253074_(tr("generate").m_6881_().m_130938_(s -> s.m_178520_(0x4DD0E1)), b -> {
            // Sends the options as one encoded string and closes the lobby without waiting for a
            // reply.
            Net.sendGenerate(opts.encode());
            this.m_7379_();
        }).m_252987_(colX, by + 22, 140, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> this.m_7379_())
                .m_252987_(colX + 146, by + 22, 60, 18).m_253136_());

        // Starts the first preview once the 250 ms delay passes.
        changed();
    }

    /**
     * Only a strictly closer size replaces the best one, so a value equally far from 512 and
     * another size stays at 512.
     */
    private static int nearestSize(int s) {
        int best = 512;
        for (int v : MapOptions.SIZES) {
            if (Math.abs(v - s) < Math.abs(best - s)) {
                best = v;
            }
        }
        return best;
    }

    /**
     * Ties keep the earlier option: 0.75 is 0.25 away from both 0.5 and 1.0, so 0.5 is returned.
     */
    private static Double nearest(double v, Double... options) {
        Double best = options[0];
        for (Double o : options) {
            if (Math.abs(o - v) < Math.abs(best - v)) {
                best = o;
            }
        }
        return best;
    }

    private static Component tr(String key) {
        return Component.m_237115_("screen.rkdcommand.lobby." + key);
    }

    private static Component enumName(String group, Enum<?> e) {
        return Component.m_237115_(group + ".rkdcommand." + e.name().toLowerCase(Locale.ROOT));
    }

    private void changed() {
        dirty = true;
        dirtyAt = System.currentTimeMillis();
    }

    @Override
    public void m_86600_() {
        // regenerate preview 250 ms after the last change (one in flight at a time)
        if (dirty && System.currentTimeMillis() - dirtyAt > 250 && (pending == null || pending.isDone())) {
            // Cleared before validation, so an invalid set of options is reported once and not
            // checked again until the next edit.
            dirty = false;
            // The worker gets its own copy, so later edits on the client thread cannot change the
            // options it is working from.
            MapOptions copy = opts.copy();
            String problem = copy.problem();
            if (problem != null) {
                status = "§c" + problem;
                return;
            }
            status = Component.m_237115_("screen.rkdcommand.lobby.working").getString();
            // Read here on the client thread, so the worker and upload use the same size even if
            // the setting changes during the job.
            int size = Config.PREVIEW_SIZE.get();
            pending = exec.submit(() -> {
                try {
                    MapPlan p = MapGenerator.generate(copy);
                    int[] pixels = PreviewRenderer.render(p, size);
                    // The result is passed to the client's executor, so all texture work happens
                    // on the client thread and not on the worker.
                    if (this.f_96541_ != null) {
                        this.f_96541_.execute(() -> upload(p, pixels, size));
                    }
                } catch (RuntimeException e) {
                    // A failed generation only shows its message; dirty is already false, so
                    // nothing retries until the next edit.
                    status = "§c" + e.getMessage();
                }
            });
        }
    }

    private void upload(MapPlan p, int[] argb, int size) {
        // Drops results that arrive after this screen has closed or been replaced.
        if (this.f_96541_ == null || this.f_96541_.f_91080_ != this) {
            return;
        }
        // The texture is reused while the preview size is unchanged and rebuilt when the
        // configured size differs.
        if (texture == null || texSize != size) {
            if (texture != null) {
                texture.close();
            }
            texture = new DynamicTexture(new NativeImage(size, size, false));
            textureId = this.f_96541_.m_91097_().m_118490_("rkdcommand_preview", texture);
            texSize = size;
        }
        NativeImage img = texture.m_117991_();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Swaps red and blue: 0xFF112233 becomes 0xFF332211.
                int c = argb[y * size + x]; // 0xAARRGGBB → NativeImage's 0xAABBGGRR
                int abgr = (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF);
                img.m_84988_(x, y, abgr);
            }
        }
        // The pixels written above only appear after the image is uploaded here.
        texture.m_117985_();
        this.plan = p;
        MapPlan.Metrics m = p.metrics;
        status = String.format(Locale.ROOT, "%s · %d ms · %s %d · %s %d · %s %d · %s %d",
                m.valid ? Component.m_237115_("screen.rkdcommand.lobby.valid").getString()
                        : "§e" + String.join(", ", p.warnings),
                m.generateMillis,
                tr("bridges_count").getString(), p.bridges.size(),
                tr("buildings_count").getString(), p.structures.size(),
                tr("nodes_count").getString(), p.resources.size(),
                tr("events_count").getString(), p.events.size());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG);
        g.m_280614_(this.f_96547_, this.f_96539_, 12, 10, ACCENT, false);
        // A one-pixel frame around the preview area, drawn even before any texture exists.
        g.m_280509_(px - 1, py - 1, px + ps + 1, py + ps + 1, 0xFF2A3A40);
        if (textureId != null) {
            // Draws the whole texture scaled to fill the ps×ps square, whatever size the texture
            // has.
            g.m_280163_(textureId, px, py, 0.0F, 0.0F, ps, ps, ps, ps);
        } else {
            g.m_280653_(this.f_96547_, tr("working"), px + ps / 2, py + ps / 2, TEXT);
        }
        g.m_280056_(this.f_96547_, status, px, py + ps + 6, TEXT, false);
        if (plan != null) {
            g.m_280614_(this.f_96547_, Component.m_237115_("screen.rkdcommand.lobby.legend"), px, py + ps + 18,
                    0xFF78909C, false);
        }
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7861_() {
        // Interrupts any running job; a result that still finishes is dropped by the screen check
        // in upload.
        exec.shutdownNow();
        if (texture != null && this.f_96541_ != null) {
            // Releases the registered texture so the next lobby registers a fresh one.
            this.f_96541_.m_91097_().m_118513_(textureId);
            texture = null;
        }
    }
}
