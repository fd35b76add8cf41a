// Stand-in for Minecraft 1.20.1's net.minecraft.util.random.WeightedRandomList.
package net.minecraft.util.random;

import java.util.List;

public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;
    private final int totalWeight;

    WeightedRandomList(List<? extends E> items) {
        this.items = List.copyOf(items);
        // The total is summed in an int with no check, unlike the game, which throws once weights
        // pass Integer.MAX_VALUE.
        int t = 0;
        for (E e : this.items) t += e.m_142631_().m_146281_();
        this.totalWeight = t;
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> m_146332_() { return new WeightedRandomList<>(List.of()); }  // create()

}
