// Stand-in for Minecraft 1.20.1's net.minecraft.world.food.FoodData (written from the mod's calls).
package net.minecraft.world.food;

/** Food level and saturation; nothing drains them here. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5f;

    public int m_38702_() { return foodLevel; }                   // getFoodLevel
    public void m_38705_(int f) { foodLevel = Math.max(0, Math.min(20, f)); }
    public float m_38722_() { return saturationLevel; }           // getSaturationLevel
    public void m_38717_(float s) { saturationLevel = s; }         // setSaturation
}
