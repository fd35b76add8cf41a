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
    /**
     * Only these two effects are registered, so byId gives null for every other id.
     */
    public static final MobEffect f_19606_ = reg(11, "resistance", MobEffectCategory.BENEFICIAL, 0x9146F0);  // DAMAGE_RESISTANCE
    public static final MobEffect f_19607_ = reg(12, "fire_resistance", MobEffectCategory.BENEFICIAL, 0xFF9900);

    static MobEffect byIdStub(int id) { return BY_ID.get(id); }
}
