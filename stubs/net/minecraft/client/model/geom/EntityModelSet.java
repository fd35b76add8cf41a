// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.EntityModelSet (written from the mod's calls): bakes the layers Forge collected.
package net.minecraft.client.model.geom;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraftforge.client.ForgeHooksClient;

public class EntityModelSet {
    /** bakeLayer: a registered layer's root, or a part that makes children on demand */
    public ModelPart m_171103_(ModelLayerLocation loc) {
        Supplier<LayerDefinition> d = ForgeHooksClient.LAYER_DEFINITIONS.get(loc);
        return d == null ? new ModelPart() : d.get().m_171564_();
    }
}
