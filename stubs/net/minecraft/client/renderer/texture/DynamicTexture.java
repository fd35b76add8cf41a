// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.DynamicTexture (written from the mod's calls): holds its image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage image) { this.pixels = image; }

    /** getPixels */
    public NativeImage m_117991_() { return pixels; }
    /** upload */
    public void m_117985_() {}

    @Override public void close() { if (pixels != null) pixels.close(); pixels = null; }
}
