// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.FloatGoal (written from the mod's calls).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

/** Swimming up is not simulated; the goal claims JUMP and does nothing. */
public class FloatGoal extends Goal {
    private final Mob mob;
    public FloatGoal(Mob mob) { this.mob = mob; m_7021_(EnumSet.of(Flag.JUMP)); }
    @Override public boolean m_8036_() { return false; }
}
