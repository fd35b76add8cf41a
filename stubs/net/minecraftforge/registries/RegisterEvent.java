// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent: one per registry, fired on the mod bus by ModLoader.
package net.minecraftforge.registries;


import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceLocation registryName;

    public RegisterEvent(ResourceLocation registryName) { this.registryName = registryName; }

    public ResourceLocation getRegistryName() { return registryName; }

}
