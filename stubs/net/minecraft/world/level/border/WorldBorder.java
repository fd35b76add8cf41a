// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.border.WorldBorder (written from the mod's calls).
package net.minecraft.world.level.border;


public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;
    private int warningBlocks = 5, warningTime = 15;

    /**
     * Setters only store values; Minecraft's also notify the border's listeners.
     */
    public void m_61949_(double x, double z) { centerX = x; centerZ = z; }
    public void m_61917_(double s) { size = s; }
    public void m_61952_(int b) { warningBlocks = b; }
    public void m_61944_(int t) { warningTime = t; }
    public double m_6347_() { return centerX; }
    public double m_6345_() { return centerZ; }
    public double m_61959_() { return size; }
    public int m_61967_() { return warningBlocks; }
    public int m_61968_() { return warningTime; }
    @Override public String toString() { return "WorldBorder{center=" + centerX + "," + centerZ + " size=" + size + "}"; }
}
