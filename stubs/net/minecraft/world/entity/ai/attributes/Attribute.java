// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.Attribute (written from the mod's calls).
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue, min, max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId; this.defaultValue = defaultValue; this.min = min; this.max = max;
    }
    public double m_22082_() { return defaultValue; }          // getDefaultValue
    /**
     * Clamps here; Minecraft's base Attribute returns values unchanged, and only RangedAttribute
     * clamps.
     */
    public double m_6740_(double v) { return Double.isNaN(v) ? min : Math.max(min, Math.min(max, v)); } // sanitizeValue
    @Override public String toString() { return descriptionId; }
}
