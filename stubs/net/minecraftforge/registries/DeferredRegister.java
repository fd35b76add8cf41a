// Stand-in for Forge's net.minecraftforge.registries.DeferredRegister (written from the mod's calls).
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    /** Every registry name a DeferredRegister was made for, in creation order (ModLoader fires these). */
    static final Set<ResourceLocation> USED = new LinkedHashSet<>();

    private final ResourceLocation registryName;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;
    private boolean attached;

    private DeferredRegister(ResourceLocation registryName, String modid) {
        this.registryName = registryName;
        this.modid = modid;
        // Forge keeps no such set; RegistryHooks.orderedRegistries reads it, so a RegisterEvent is
        // also fired for registries outside its fixed order.
        USED.add(registryName);
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> reg, String modid) {
        return new DeferredRegister<>(reg.getRegistryName(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key.m_135782_(), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> ro = new RegistryObject<>(id, registryName);
        for (RegistryObject<T> o : entries.keySet())
            if (o.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + name);
        entries.put((RegistryObject<T>) ro, sup);
        return ro;
    }

    public void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        attached = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::onRegister);
    }

    private void onRegister(RegisterEvent e) {
        if (!e.getRegistryName().equals(registryName)) return;
        seenRegisterEvent = true;
        // Unlike Forge, which registers through the event, each value goes straight into the
        // shared vanilla registry through a ForgeRegistry view, and its RegistryObject is filled
        // at once.
        ForgeRegistry<T> reg = new ForgeRegistry<>(registryName);
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> en : entries.entrySet()) {
            T value = en.getValue().get();
            if (value == null) throw new NullPointerException("Supplier for " + en.getKey().getId() + " returned null");
            reg.register(en.getKey().getId(), value);
            en.getKey().set(value);
        }
    }

}
