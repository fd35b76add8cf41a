// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType (written from the mod's calls): named, draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    static final class Composite extends RenderType {
        final CompositeState state;

        Composite(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling, boolean sort, CompositeState state) {
            super(name, format, mode, size, crumbling, sort, () -> {}, () -> {});
            this.state = state;
        }
    }

    /** create */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new Composite(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /**
     * Built with an empty state; Minecraft's lines type sets a shader, line width, layering,
     * transparency, write mask and no culling.
     */
    private static final RenderType LINES = m_173215_("lines", DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES, 256, false, false, CompositeState.m_110628_().m_110691_(false));
    private static final RenderType TEXT_SEE_THROUGH = m_173215_("debug_quads", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true, CompositeState.m_110628_().m_110691_(false));

    /** lines */
    public static RenderType m_110504_() { return LINES; }
    /** debugQuads / text background see-through */
    public static RenderType m_269508_() { return TEXT_SEE_THROUGH; }

    public static final class CompositeState {
        final List<RenderStateShard> shards;
        final boolean outline;

        CompositeState(List<RenderStateShard> shards, boolean outline) {
            this.shards = shards;
            this.outline = outline;
        }

        /** builder */
        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            /**
             * Every setter appends to one list, so setting a kind twice keeps both; Minecraft's
             * builder keeps one slot per kind and the last call wins.
             */
            private CompositeStateBuilder add(RenderStateShard s) { shards.add(s); return this; }

            /** setShaderState */
            public CompositeStateBuilder m_173292_(RenderStateShard s) { return add(s); }
            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(RenderStateShard s) { return add(s); }
            /** setCullState */
            public CompositeStateBuilder m_110661_(RenderStateShard s) { return add(s); }
            /** setLayeringState */
            public CompositeStateBuilder m_110669_(RenderStateShard s) { return add(s); }
            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(RenderStateShard s) { return add(s); }
            /** createCompositeState */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(new ArrayList<>(shards), outline); }
        }
    }
}
