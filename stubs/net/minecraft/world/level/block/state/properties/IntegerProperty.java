// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.IntegerProperty (written from the mod's calls).
package net.minecraft.world.level.block.state.properties;

import java.util.*;

public class IntegerProperty extends Property<Integer> {
    public final int min, max;
    protected IntegerProperty(String name, int min, int max) { super(name, Integer.class); this.min = min; this.max = max; }
    /**
     * No range check; Minecraft throws IllegalArgumentException for a negative min or max not
     * above min.
     */
    public static IntegerProperty m_61631_(String name, int min, int max) { return new IntegerProperty(name, min, max); }
    @Override public Collection<Integer> m_6908_() {
        List<Integer> l = new ArrayList<>();
        for (int i = min; i <= max; i++) l.add(i);
        return l;
    }
    @Override public String m_6940_(Integer v) { return v.toString(); }
    @Override public Optional<Integer> m_6215_(String s) {
        try { int v = Integer.parseInt(s); return v >= min && v <= max ? Optional.of(v) : Optional.empty(); }
        catch (NumberFormatException e) { return Optional.empty(); }
    }
}
