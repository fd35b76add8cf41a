// Stand-in for Minecraft 1.20.1's net.minecraft.util.random.WeightedEntry.
package net.minecraft.util.random;

public interface WeightedEntry {
    Weight m_142631_();  // getWeight

    class IntrusiveBase implements WeightedEntry {
        private final Weight weight;
        public IntrusiveBase(int weight) { this.weight = Weight.m_146282_(weight); }
        public IntrusiveBase(Weight weight) { this.weight = weight; }
        @Override public Weight m_142631_() { return weight; }
    }
}
