// Stand-in for Minecraft 1.20.1's net.minecraft.util.random.WeightedEntry.
package net.minecraft.util.random;

public interface WeightedEntry {
    Weight m_142631_();  // getWeight

}
