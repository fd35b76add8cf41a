// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleTypes (registered by name; SRG-to-name pairs are best guesses).
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    /**
     * Numeric ids follow the order of the calls here, so they differ from Minecraft's ids; option
     * types such as dust and item are not registered, so looking up those names finds nothing.
     */
    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.m_122965_(BuiltInRegistries.f_257034_, new ResourceLocation("minecraft", name), type);
    }
    private static SimpleParticleType simple(String name) { return register(name, new SimpleParticleType(false)); }

    public static final SimpleParticleType f_123744_ = simple("flame");
    public static final SimpleParticleType f_123746_ = simple("soul");
    public static final SimpleParticleType f_123748_ = simple("happy_villager");
    public static final SimpleParticleType f_123753_ = simple("heart");
    public static final SimpleParticleType f_123755_ = simple("large_smoke");
    public static final SimpleParticleType f_123756_ = simple("lava");
    public static final SimpleParticleType f_123759_ = simple("poof");
    public static final SimpleParticleType f_123760_ = simple("portal");
    public static final SimpleParticleType f_123762_ = simple("smoke");
    public static final SimpleParticleType f_123789_ = simple("totem_of_undying");
    public static final SimpleParticleType f_123797_ = simple("crit");
    public static final SimpleParticleType f_123809_ = simple("enchant");
    public static final SimpleParticleType f_123810_ = simple("end_rod");
    /**
     * Registered without the limiter override here; Minecraft registers explosion_emitter with it
     * set.
     */
    public static final SimpleParticleType f_123812_ = simple("explosion_emitter");
    public static final SimpleParticleType f_175821_ = simple("snowflake");
    public static final SimpleParticleType f_175834_ = simple("electric_spark");
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<>(false));
    public static final ParticleType<BlockParticleOption> f_194652_ = register("block_marker", new ParticleType<>(true));
    static {
        simple("ambient_entity_effect");
        simple("angry_villager");
        simple("bubble");
        simple("bubble_pop");
        simple("campfire_cosy_smoke");
        simple("campfire_signal_smoke");
        simple("composter");
        simple("damage_indicator");
        simple("dolphin");
        simple("dragon_breath");
        simple("dripping_lava");
        simple("dripping_water");
        simple("effect");
        // Minecraft registers elder_guardian with the limiter override set, unlike this false
        // value.
        simple("elder_guardian");
        simple("entity_effect");
        simple("falling_water");
        simple("firework");
        simple("fishing");
        simple("glow");
        simple("instant_effect");
        simple("item_slime");
        simple("item_snowball");
        simple("mycelium");
        simple("nautilus");
        simple("note");
        simple("rain");
        simple("scrape");
        simple("sneeze");
        simple("soul_fire_flame");
        simple("spit");
        simple("splash");
        simple("squid_ink");
        simple("sweep_attack");
        simple("underwater");
        simple("wax_off");
        simple("wax_on");
        simple("white_ash");
        simple("witch");
        simple("ash");
        simple("crimson_spore");
        simple("warped_spore");
        simple("reverse_portal");
        simple("sculk_soul");
        simple("sonic_boom");
        simple("cherry_leaves");
    }
}
