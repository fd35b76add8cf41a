// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.IronGolemModel (written from the mod's calls).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;

public class IronGolemModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;

    public IronGolemModel(ModelPart root) { this.root = root; }

    /** createBodyLayer */
    public static LayerDefinition m_170698_() {
        return new LayerDefinition("head", "body", "right_arm", "left_arm", "right_leg", "left_leg");
    }

    @Override public ModelPart m_142109_() { return root; }

    /**
     * Poses nothing; Minecraft's golem turns its head and swings its legs here.
     */
    @Override public void m_6973_(T entity, float limbSwing, float amount, float age, float headYaw, float headPitch) {}
}
