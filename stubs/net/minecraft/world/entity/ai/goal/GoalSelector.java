// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.GoalSelector (written from the mod's calls).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Goals by priority. Each tick: running goals that can no longer continue stop; then each idle goal
 * whose flags are free (or held by a running goal of a worse priority, which is stopped) and that
 * canUse starts. Running goals tick every tick.
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> locks = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal g) {                     // addGoal
        goals.add(new WrappedGoal(priority, g));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    private void stop(WrappedGoal w) {
        w.running = false; w.goal.m_8041_();
        locks.values().removeIf(x -> x == w);
    }

    public void m_25373_() {                                         // tick
        for (WrappedGoal w : new ArrayList<>(goals)) if (w.running && !w.goal.m_8045_()) stop(w);
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.running) continue;
            boolean free = true;
            for (Goal.Flag f : w.goal.m_7684_()) {
                WrappedGoal h = locks.get(f);
                if (h != null && (h.priority <= w.priority || !h.goal.m_6767_())) { free = false; break; }
            }
            if (!free || !w.goal.m_8036_()) continue;
            for (Goal.Flag f : w.goal.m_7684_()) { WrappedGoal h = locks.get(f); if (h != null) stop(h); locks.put(f, w); }
            w.running = true; w.goal.m_8056_();
        }
        for (WrappedGoal w : new ArrayList<>(goals)) if (w.running) w.goal.m_8037_();
    }
}
