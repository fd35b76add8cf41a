// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.builders.LayerDefinition (written from the mod's calls): names of the root's children.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final String[] children;

    public LayerDefinition(String... children) { this.children = children; }

    /** bakeRoot */
    public ModelPart m_171564_() {
        ModelPart root = new ModelPart();
        for (String c : children) root.m_171324_(c);
        return root;
    }
}
