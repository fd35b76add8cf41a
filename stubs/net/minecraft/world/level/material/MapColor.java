// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.MapColor (written from the mod's calls).
package net.minecraft.world.level.material;

public class MapColor {
    public final int id, col;
    public MapColor(int id, int col) { this.id = id; this.col = col; }
    public static final MapColor f_283808_ = new MapColor(0, 0);        // NONE
    public static final MapColor f_283906_ = new MapColor(30, 16445005); // GOLD
}
