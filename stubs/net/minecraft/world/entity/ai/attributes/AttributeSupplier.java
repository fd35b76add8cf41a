// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.AttributeSupplier (written from the mod's calls).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) { this.values = new LinkedHashMap<>(values); }

    public static Builder m_22244_() { return new Builder(); }            // builder

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();
        public Builder m_22266_(Attribute a) { values.put(a, a.m_22082_()); return this; }             // add
        public Builder m_22268_(Attribute a, double v) { values.put(a, v); return this; }              // add
        /**
         * The builder stays usable after build here; Minecraft's throws on later adds.
         */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }                 // build
    }
}
