// Stand-in for Minecraft 1.20.1's net.minecraft.util.random.Weight.
package net.minecraft.util.random;

public class Weight {
    private final int value;
    /**
     * No factory, unlike Minecraft's Weight.of.
     */
    private Weight(int value) { this.value = value; }
    public int m_146281_() { return value; }  // asInt
    @Override public String toString() { return Integer.toString(value); }
}
