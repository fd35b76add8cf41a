// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffect (written from the mod's calls).
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    final int idStub;
    final String nameStub;

    MobEffect(int id, String name, MobEffectCategory category, int color) {
        this.idStub = id; this.nameStub = name; this.category = category; this.color = color;
    }
    /**
     * Reads the id stored on the object; Minecraft looks it up in the mob effect registry.
     */
    public static int m_19459_(MobEffect e) { return e == null ? 0 : e.idStub; } // getId
    public static MobEffect m_19453_(int id) { return MobEffects.byIdStub(id); }  // byId
    @Override public String toString() { return nameStub; }
}
