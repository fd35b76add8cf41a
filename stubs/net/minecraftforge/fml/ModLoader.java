// Launcher glue standing in for FML's mod loading: constructs the @Mod class and fires the mod-bus lifecycle events.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegistryHooks;

public final class ModLoader {
    private ModLoader() {}

    /** Mod id -> mod bus of every loaded mod. */
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final Map<String, Object> INSTANCES = new LinkedHashMap<>();

    /** Loads a mod from its @Mod class name, then fires registration and the setup events: all a launcher needs. */
    public static Object load(String modClassName) {
        try { return load(Class.forName(modClassName)); }
        catch (ClassNotFoundException e) { throw new IllegalArgumentException("No mod class " + modClassName, e); }
    }

    public static Object load(Class<?> modClass) {
        Object mod = construct(modClass);
        fireRegistration();
        fireSetup();
        return mod;
    }

    /** Constructs the @Mod class inside its FMLJavaModLoadingContext (its own mod bus). */
    public static Object construct(Class<?> modClass) {
        Mod ann = modClass.getAnnotation(Mod.class);
        if (ann == null) throw new IllegalArgumentException(modClass.getName() + " has no @Mod");
        String modId = ann.value();
        IEventBus bus = new EventBus("mod:" + modId);
        MOD_BUSES.put(modId, bus);
        ModList.get().addMod(modId, modClass);
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modId, bus));
        try {
            Object instance = modClass.getDeclaredConstructor().newInstance();
            INSTANCES.put(modId, instance);
            return instance;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException("Constructing mod " + modId + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Constructing mod " + modId + " failed", e);
        }
    }

    /** Fires RegisterEvent for every registry on every mod bus: DeferredRegister entries land in the shared registries. */
    public static void fireRegistration() {
        for (IEventBus bus : MOD_BUSES.values()) RegistryHooks.fireRegistration(bus);
    }

    /** Attributes, creative tabs and (client) key mappings, layers, renderers, HUD overlays. */
    public static void fireSetup() {
        postToModBuses(new EntityAttributeCreationEvent(ForgeHooks.FORGE_ATTRIBUTES));
        for (Object tab : creativeTabKeys()) {
            if (tab instanceof net.minecraft.resources.ResourceKey<?> key) postToModBuses(new BuildCreativeModeTabContentsEvent(key));
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            postToModBuses(new RegisterKeyMappingsEvent());
            postToModBuses(new EntityRenderersEvent.RegisterLayerDefinitions());
            postToModBuses(new EntityRenderersEvent.RegisterRenderers());
            for (Map.Entry<String, IEventBus> e : MOD_BUSES.entrySet()) {
                FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(e.getKey(), e.getValue()));
                e.getValue().post(new RegisterGuiOverlaysEvent(e.getKey()));
            }
        }
    }

    /** The static ResourceKey fields of CreativeModeTabs (the vanilla tab keys), if that class exists. */
    private static List<Object> creativeTabKeys() {
        List<Object> out = new ArrayList<>();
        try {
            for (java.lang.reflect.Field f : Class.forName("net.minecraft.world.item.CreativeModeTabs").getFields())
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) out.add(f.get(null));
        } catch (ReflectiveOperationException | LinkageError ignored) {}
        return out;
    }

    /** Posts an event on every mod bus (in load order). */
    public static void postToModBuses(Event event) {
        for (IEventBus bus : MOD_BUSES.values()) bus.post(event);
    }

}
