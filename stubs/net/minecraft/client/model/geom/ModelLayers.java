// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.ModelLayers (written from the mod's calls).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    private ModelLayers() {}

    /**
     * Unlike Minecraft, this records no layer in a set of all layers and makes no duplicate check.
     */
    private static ModelLayerLocation of(String model, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), layer);
    }

    public static final ModelLayerLocation f_171223_ = of("zombie", "main");
    public static final ModelLayerLocation f_171226_ = of("zombie", "inner_armor");
    public static final ModelLayerLocation f_171227_ = of("zombie", "outer_armor");
}
