// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState (written from the mod's calls).
package net.minecraft.world.level.block.state;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One interned state: a block plus a value for each of its properties (== compares states). */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() { return block; }
    public boolean m_60795_() { return block.properties().isAir; }
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }
    public Collection<Property<?>> m_61147_() { return values.keySet(); }
    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V v) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        if (values.get(p).equals(v)) return this;
        // Unlike Minecraft, a value outside the property's allowed set is not rejected, so a new
        // state with it is interned.
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, v);
        return block.stateFor(m);
    }

    public FluidState m_60819_() { return block.m_5888_(this); }
    public boolean m_60815_() { return block.properties().canOcclude && block.properties().hasCollision; }
    public boolean m_247087_() { return block.properties().replaceable || m_60795_(); }
    /**
     * Only a full cube or an empty shape; Minecraft's per-block shapes, such as slabs or fences,
     * are not modelled.
     */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.properties().hasCollision ? Shapes.m_83144_() : Shapes.m_83040_(); }
    /**
     * Follows the occlusion flag, not the face shape, so glass and leaves are not sturdy here,
     * unlike in Minecraft.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction d) { return m_60815_(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("Block{" + block.id() + "}");
        if (!values.isEmpty()) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) j.add(e.getKey().m_61708_() + "=" + name(e.getKey(), e.getValue()));
            sb.append(j);
        }
        return sb.toString();
    }

    /** "minecraft:oak_slab[type=bottom]" form (the launcher and chunk tags use it). */
    public String asString() {
        StringBuilder sb = new StringBuilder(block.id());
        if (!values.isEmpty()) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) j.add(e.getKey().m_61708_() + "=" + name(e.getKey(), e.getValue()));
            sb.append(j);
        }
        return sb.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property p, Comparable v) { return p.m_6940_(v); }
}
