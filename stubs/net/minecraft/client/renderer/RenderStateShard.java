// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderStateShard (written from the mod's calls): named, no GL state.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    protected final String f_110133_;
    private final Runnable setup, clear;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.f_110133_ = name;
        this.setup = setup;
        this.clear = clear;
    }

    /** setupRenderState, clearRenderState */
    public void m_110185_() { if (setup != null) setup.run(); }
    public void m_110188_() { if (clear != null) clear.run(); }

    @Override public String toString() { return f_110133_; }

    static RenderStateShard shard(String name) { return new RenderStateShard(name, () -> {}, () -> {}) {}; }

    /** RENDERTYPE_LINES_SHADER, POSITION_COLOR shader (POSITION_COLOR_LIGHTMAP) */
    protected static final RenderStateShard f_173104_ = shard("position_color_shader");
    protected static final RenderStateShard f_173095_ = shard("rendertype_lines_shader");
    /** NO_TRANSPARENCY, TRANSLUCENT_TRANSPARENCY */
    protected static final RenderStateShard f_110134_ = shard("no_transparency");
    protected static final RenderStateShard f_110139_ = shard("translucent_transparency");
    /** NO_CULL, CULL */
    protected static final RenderStateShard f_110110_ = shard("no_cull");
    protected static final RenderStateShard f_110158_ = shard("cull");
    /** VIEW_OFFSET_Z_LAYERING, POLYGON_OFFSET_LAYERING, NO_LAYERING */
    protected static final RenderStateShard f_110119_ = shard("view_offset_z_layering");
    protected static final RenderStateShard f_110118_ = shard("polygon_offset_layering");
    protected static final RenderStateShard f_110117_ = shard("no_layering");
    /** COLOR_WRITE, COLOR_DEPTH_WRITE, DEPTH_WRITE */
    protected static final RenderStateShard f_110115_ = shard("color_write");
    protected static final RenderStateShard f_110114_ = shard("color_depth_write");
    protected static final RenderStateShard f_110116_ = shard("depth_write");
    /** LEQUAL_DEPTH_TEST, NO_DEPTH_TEST */
    protected static final RenderStateShard f_110113_ = shard("lequal_depth_test");
    protected static final RenderStateShard f_110111_ = shard("no_depth_test");
    /** LIGHTMAP, NO_LIGHTMAP */
    protected static final RenderStateShard f_110152_ = shard("lightmap");
    protected static final RenderStateShard f_110153_ = shard("no_lightmap");
}
