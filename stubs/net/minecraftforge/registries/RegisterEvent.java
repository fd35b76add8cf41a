// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent: one per registry, fired on the mod bus by ModLoader.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceLocation registryName;

    public RegisterEvent(ResourceLocation registryName) { this.registryName = registryName; }

    public ResourceLocation getRegistryName() { return registryName; }

    public <T> void register(ResourceLocation registryName, ResourceLocation id, Supplier<T> value) {
        if (this.registryName.equals(registryName)) new ForgeRegistry<T>(registryName).register(id, value.get());
    }
}
