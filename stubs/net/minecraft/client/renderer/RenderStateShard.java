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

    @Override public String toString() { return f_110133_; }

    static RenderStateShard shard(String name) { return new RenderStateShard(name, () -> {}, () -> {}) {}; }

    /** RENDERTYPE_LINES_SHADER, POSITION_COLOR shader (POSITION_COLOR_LIGHTMAP) */
    protected static final RenderStateShard f_173104_ = shard("position_color_shader");
    protected static final RenderStateShard f_110139_ = shard("translucent_transparency");
    /** NO_CULL, CULL */
    protected static final RenderStateShard f_110110_ = shard("no_cull");
    /** VIEW_OFFSET_Z_LAYERING, POLYGON_OFFSET_LAYERING, NO_LAYERING */
    protected static final RenderStateShard f_110119_ = shard("view_offset_z_layering");
    /** COLOR_WRITE, COLOR_DEPTH_WRITE, DEPTH_WRITE */
    protected static final RenderStateShard f_110115_ = shard("color_write");
}
