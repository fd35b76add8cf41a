// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.NativeImage (written from the mod's calls): an int pixel array.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** setPixelRGBA (ABGR int) */
    public void m_84988_(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    @Override public void close() {}
}
