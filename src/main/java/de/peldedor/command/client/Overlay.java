package de.peldedor.command.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * A render type for flat translucent overlay quads, plus a throttled check whether a shader pack
 * is currently in use.
 */
public final class Overlay extends RenderType {

    /**
     * Sorted on upload because these quads are translucent.
     */
    public static final RenderType QUADS = m_173215_("rkdcommand_overlay_quads",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(Overlay.f_173104_)
                    .m_110685_(Overlay.f_110139_)
                    .m_110661_(Overlay.f_110110_)
                    .m_110669_(Overlay.f_110119_)
                    .m_110687_(Overlay.f_110115_)
                    .m_110691_(false));

    /**
     * Private: the subclass exists only to reach RenderType's protected factory and state fields.
     */
    private Overlay(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                    boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    // ---- shader-pack detection, reflective (any API change ends in "not detected", never a crash) --

    private static long checkedAt = -1;
    /**
     * Starting checkedAt at -1 makes the first call always probe.
     */
    private static boolean shaders;

    /** Whether Iris or OptiFine reports an active shader pack; re-checked at most once a second. */
    public static boolean shaderPackActive() {
        long now = System.currentTimeMillis();
        // Within a second of the last probe, the cached answer is returned.
        if (now - checkedAt < 1000) {
            return shaders;
        }
        checkedAt = now;
        // OptiFine is probed only when Iris reports no active pack.
        shaders = iris() || optifine();
        return shaders;
    }

    private static boolean iris() {
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object inst = api.getMethod("getInstance").invoke(null);
            return (Boolean) api.getMethod("isShaderPackInUse").invoke(inst);
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            return false;
        }
    }

    private static boolean optifine() {
        try {
            Class<?> cls = Class.forName("net.optifine.shaders.Shaders");
            // A static field, read with a null receiver.
            return cls.getField("shaderPackLoaded").getBoolean(null);
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            // fall back to the Config accessor
            try {
                Class<?> cfg = Class.forName("net.optifine.Config");
                return (Boolean) cfg.getMethod("isShaders").invoke(null);
            } catch (ReflectiveOperationException | LinkageError | ClassCastException fallback) {
                return false;
            }
        }
    }
}
