// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.AttributeInstance (written from the mod's calls).
package net.minecraft.world.entity.ai.attributes;

/** Base value only (no modifiers). */
public class AttributeInstance {
    private final Attribute attribute;
    private double base;

    public AttributeInstance(Attribute attribute, double base) { this.attribute = attribute; this.base = base; }
    public void m_22100_(double v) { base = v; }                    // setBaseValue
    public double m_22135_() { return attribute.m_6740_(base); }    // getValue
}
