// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.DefaultAttributes (written from the mod's calls).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.ForgeHooks;

/** Vanilla suppliers put here by the stand-in; modded ones come from Forge's EntityAttributeCreationEvent (ForgeHooks). */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static void put(EntityType<?> type, AttributeSupplier s) { SUPPLIERS.put(type, s); }
    public static AttributeSupplier m_22297_(EntityType<?> type) {                 // getSupplier
        AttributeSupplier s = ForgeHooks.getAttributesView().get(type);
        return s != null ? s : SUPPLIERS.get(type);
    }
}
