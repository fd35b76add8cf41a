// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.Slime (written from the mod's calls).
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public class Slime extends Mob {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) { super(type, level); m_6210_(); }

    /**
     * Unlike Minecraft, size here changes no attributes: maximum health, speed and attack damage
     * stay as they were.
     */
    public void m_7839_(int size, boolean resetHealth) {         // setSize
        this.size = Math.max(1, Math.min(127, size));
        m_6210_();
        if (resetHealth) m_21153_(m_21233_());
    }
    @Override public EntityDimensions m_6972_(Pose p) { return super.m_6972_(p).m_20388_(0.255f * size); }
    @Override public void m_7380_(CompoundTag t) { super.m_7380_(t); t.m_128405_("Size", size - 1); }
    @Override public void m_7378_(CompoundTag t) { m_7839_(t.m_128451_("Size") + 1, false); super.m_7378_(t); }
}
