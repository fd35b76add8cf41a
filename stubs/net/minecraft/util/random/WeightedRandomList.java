// Stand-in for Minecraft 1.20.1's net.minecraft.util.random.WeightedRandomList.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;
    private final int totalWeight;

    WeightedRandomList(List<? extends E> items) {
        this.items = List.copyOf(items);
        int t = 0;
        for (E e : this.items) t += e.m_142631_().m_146281_();
        this.totalWeight = t;
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> m_146332_() { return new WeightedRandomList<>(List.of()); }  // create()
    @SafeVarargs public static <E extends WeightedEntry> WeightedRandomList<E> m_146328_(E... items) { return new WeightedRandomList<>(List.of(items)); } // create(...)
    public static <E extends WeightedEntry> WeightedRandomList<E> m_146330_(List<E> items) { return new WeightedRandomList<>(items); } // create(list)

    public boolean m_146337_() { return items.isEmpty(); }  // isEmpty
    public List<E> m_146338_() { return items; }            // unwrap
    public Optional<E> m_216829_(RandomSource r) {           // getRandom
        if (totalWeight == 0) return Optional.empty();
        int i = r.m_188503_(totalWeight);
        for (E e : items) { i -= e.m_142631_().m_146281_(); if (i < 0) return Optional.of(e); }
        return Optional.empty();
    }
}
