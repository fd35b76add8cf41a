// Stand-in for Forge's net.minecraftforge.registries.RegistryObject (written from the mod's calls).
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final ResourceLocation registryName;
    private T value;

    RegistryObject(ResourceLocation id, ResourceLocation registryName) {
        this.id = id;
        this.registryName = registryName;
    }

    void set(T value) { this.value = value; }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Forge's class also offers isPresent(); here, while no value has been set, each get()
        // looks the id up in the shared registry.
        if (value == null) {
            ForgeRegistry<Object> reg = new ForgeRegistry<>(registryName);
            if (reg.containsKey(id)) value = (T) reg.getValue(id);
        }
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + id);
    }

    public ResourceLocation getId() { return id; }

    @Override public String toString() { return "RegistryObject[" + id + "]"; }
}
