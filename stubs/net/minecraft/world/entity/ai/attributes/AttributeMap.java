// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.AttributeMap (written from the mod's calls).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** Instances made from the supplier; an attribute the supplier lacks is made on first ask at its default. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier s) {
        if (s != null) s.values.forEach((a, v) -> instances.put(a, new AttributeInstance(a, v)));
    }
    public AttributeInstance m_22146_(Attribute a) { return instances.computeIfAbsent(a, k -> new AttributeInstance(k, k.m_22082_())); } // getInstance
    public double m_22181_(Attribute a) { return m_22146_(a).m_22135_(); }      // getValue
}
