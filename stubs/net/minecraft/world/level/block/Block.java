// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block (written from the mod's calls).
package net.minecraft.world.level.block;

import java.util.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> f_49792_;
    /**
     * States are interned lazily as values are asked for, whereas Minecraft builds every
     * combination of property values up front.
     */
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties p) {
        super(p);
        StateDefinition.Builder<Block, BlockState> b = new StateDefinition.Builder<>(this);
        for (Property<?> pr : p.stateProps) b.m_61104_(pr);
        m_7926_(b);
        f_49792_ = b.build();
        Map<Property<?>, Comparable<?>> def = new LinkedHashMap<>();
        for (Property<?> pr : f_49792_.m_61092_()) def.put(pr, initial(pr));
        defaultState = stateFor(def);
    }

    private static Comparable<?> initial(Property<?> p) {
        // Booleans start false here; Minecraft's first state takes each property's first possible
        // value, which for booleans is true.
        if (p.m_61709_() == Boolean.class) return Boolean.FALSE;
        List<? extends Comparable<?>> vs = new ArrayList<>(p.m_6908_());
        if (p.m_61709_() == Integer.class) return vs.stream().map(v -> (Integer) v).min(Integer::compare).get();
        return vs.get(0);
    }

    /** The interned state for these property values. */
    public synchronized BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(new LinkedHashMap<>(values), v -> new BlockState(this, v));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState s) { defaultState = s; }
    public final BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState m_152465_(BlockState from) {
        BlockState s = m_49966_();
        for (Property p : from.m_61147_()) if (s.m_61138_(p)) s = s.m_61124_(p, from.m_61143_(p));
        return s;
    }

    /** Registry id, e.g. "minecraft:stone". */
    public String id() {
        ResourceLocation k = BuiltInRegistries.f_256975_.m_7981_(this);
        return k == null ? "minecraft:unregistered" : k.toString();
    }

    @Override
    public Item m_5456_() {
        ResourceLocation k = BuiltInRegistries.f_256975_.m_7981_(this);
        return BuiltInRegistries.f_257033_.m_7745_(k);
    }

    @Override public String toString() { return "Block{" + id() + "}"; }
}
