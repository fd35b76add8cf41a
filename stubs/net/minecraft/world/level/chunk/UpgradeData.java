// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.UpgradeData (written from the mod's calls).
package net.minecraft.world.level.chunk;

public class UpgradeData {
    public static final UpgradeData f_63320_ = new UpgradeData();
    private UpgradeData() {}
}
