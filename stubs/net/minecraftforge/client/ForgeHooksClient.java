// Stand-in for Forge's net.minecraftforge.client.ForgeHooksClient: what the client mod-bus events registered.
package net.minecraftforge.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ForgeHooksClient {
    private ForgeHooksClient() {}

    /** Key mappings from RegisterKeyMappingsEvent, in registration order. */
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    /**
     * Forge's ForgeHooksClient has no such maps. Here the events only store renderers and layer
     * suppliers, and a repeated key replaces the earlier entry.
     */
    public static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    public static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYER_DEFINITIONS = new LinkedHashMap<>();
}
