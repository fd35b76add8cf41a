// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.border.WorldBorder (written from the mod's calls).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;
    private int warningBlocks = 5, warningTime = 15, absoluteMaxSize = 29999984;
    private double damagePerBlock = 0.2, damageSafeZone = 5.0;

    public void m_61949_(double x, double z) { centerX = x; centerZ = z; }
    public void m_61917_(double s) { size = s; }
    public void m_61952_(int b) { warningBlocks = b; }
    public void m_61944_(int t) { warningTime = t; }
    public void m_61947_(double d) { damagePerBlock = d; }
    public void m_61939_(double d) { damageSafeZone = d; }
    public double m_6347_() { return centerX; }
    public double m_6345_() { return centerZ; }
    public double m_61959_() { return size; }
    public int m_61967_() { return warningBlocks; }
    public int m_61968_() { return warningTime; }
    public int m_61960_() { return absoluteMaxSize; }
    public double m_61955_() { return centerX - size / 2; }
    public double m_61956_() { return centerZ - size / 2; }
    public double m_61957_() { return centerX + size / 2; }
    public double m_61958_() { return centerZ + size / 2; }
    public boolean m_61937_(BlockPos p) {
        return p.m_123341_() + 1 > m_61955_() && p.m_123341_() < m_61957_() && p.m_123343_() + 1 > m_61956_() && p.m_123343_() < m_61958_();
    }
    public boolean m_156093_(double x, double z) { return x >= m_61955_() && x < m_61957_() && z >= m_61956_() && z < m_61958_(); }
    public double m_61941_(double x, double z) {
        return Math.min(Math.min(x - m_61955_(), m_61957_() - x), Math.min(z - m_61956_(), m_61958_() - z));
    }
    @Override public String toString() { return "WorldBorder{center=" + centerX + "," + centerZ + " size=" + size + "}"; }
}
