// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffects (written from the mod's calls).
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

public class MobEffects {
    private static final Map<Integer, MobEffect> BY_ID = new HashMap<>();
    private static MobEffect reg(int id, String name, MobEffectCategory c, int color) {
        MobEffect e = new MobEffect(id, name, c, color);
        BY_ID.put(id, e);
        return e;
    }
    public static final MobEffect f_19596_ = reg(1, "speed", MobEffectCategory.BENEFICIAL, 0x33EBFF);
    public static final MobEffect f_19597_ = reg(2, "slowness", MobEffectCategory.HARMFUL, 0x8BAFE0);
    public static final MobEffect f_19600_ = reg(5, "strength", MobEffectCategory.BENEFICIAL, 0xFFC700);
    public static final MobEffect f_19605_ = reg(10, "regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect f_19606_ = reg(11, "resistance", MobEffectCategory.BENEFICIAL, 0x9146F0);  // DAMAGE_RESISTANCE
    public static final MobEffect f_19607_ = reg(12, "fire_resistance", MobEffectCategory.BENEFICIAL, 0xFF9900);
    public static final MobEffect f_19609_ = reg(14, "invisibility", MobEffectCategory.BENEFICIAL, 0xF6F6F6);
    public static final MobEffect f_19611_ = reg(16, "night_vision", MobEffectCategory.BENEFICIAL, 0xC2FF66);
    public static final MobEffect f_19614_ = reg(19, "poison", MobEffectCategory.HARMFUL, 0x87A363);
    public static final MobEffect f_19619_ = reg(24, "glowing", MobEffectCategory.NEUTRAL, 0x94A061);

    static MobEffect byIdStub(int id) { return BY_ID.get(id); }
}
