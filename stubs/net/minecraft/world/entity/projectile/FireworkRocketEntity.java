// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.FireworkRocketEntity (written from the mod's calls).
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Rises for its lifetime (10 * Flight + 6..12 ticks), then is gone (the burst is not shown). */
public class FireworkRocketEntity extends Projectile {
    private ItemStack stack = ItemStack.f_41583_;
    private int life, lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }
    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.f_20451_, level);
        m_6034_(x, y, z);
        this.stack = stack.m_41777_();
        int flight = 1;
        CompoundTag fw = stack.m_41737_("Fireworks");
        if (fw != null) flight += fw.m_128445_("Flight");
        // Flight 2 gives 36..42 ticks here. The game adds nextInt(6) + nextInt(7) instead of 6 +
        // nextInt(7), so it gives 30..41, and it also starts the rocket with a slight random
        // sideways speed.
        lifetime = 10 * flight + 6 + new java.util.Random().nextInt(7);
        m_20256_(new Vec3(0, 0.05, 0));
    }

    @Override protected void m_8097_() {}
    @Override public void m_8119_() {
        super.m_8119_();
        Vec3 d = m_20184_().m_82542_(1.15, 1.0, 1.15).m_82520_(0, 0.04, 0);
        m_20256_(d);
        m_6034_(m_20185_() + d.f_82479_, m_20186_() + d.f_82480_, m_20189_() + d.f_82481_);
        // The rocket is only discarded here, while the game's rocket bursts first.
        if (++life > lifetime) m_146870_();
    }
    @Override protected void m_7380_(CompoundTag t) { super.m_7380_(t); t.m_128405_("Life", life); t.m_128405_("LifeTime", lifetime); }
    @Override protected void m_7378_(CompoundTag t) { super.m_7378_(t); life = t.m_128451_("Life"); lifetime = t.m_128451_("LifeTime"); }
}
