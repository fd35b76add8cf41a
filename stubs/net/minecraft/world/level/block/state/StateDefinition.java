// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.StateDefinition (written from the mod's calls).
package net.minecraft.world.level.block.state;

import java.util.*;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;

    StateDefinition(O owner, Map<String, Property<?>> properties) { this.owner = owner; this.properties = properties; }

    public Property<?> m_61081_(String name) { return properties.get(name); }
    public Collection<Property<?>> m_61092_() { return properties.values(); }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new TreeMap<>();
        public Builder(O owner) { this.owner = owner; }
        public Builder<O, S> m_61104_(Property<?>... ps) {
            // A second property with the same name replaces the first here; Minecraft's builder
            // throws instead.
            for (Property<?> p : ps) properties.put(p.m_61708_(), p);
            return this;
        }
        public StateDefinition<O, S> build() { return new StateDefinition<>(owner, new LinkedHashMap<>(properties)); }
    }
}
