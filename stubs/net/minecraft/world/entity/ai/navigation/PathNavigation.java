// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.navigation.PathNavigation (written from the mod's calls).
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * moveTo finds a route over standable blocks (a step up of one block, a drop of up to three) within
 * the mob's follow range, toward the target or, when out of reach, the nearest point to it, and walks
 * it at the mob's movement-speed attribute times the speed modifier, in blocks per tick. Without a
 * route it walks straight. Done when within half a block horizontally or when a wall stops it.
 */
public class PathNavigation {
    protected final Mob f_26494_;
    private Vec3 target;
    private Entity follow;
    private double speed;
    private int stuck;
    private final ArrayDeque<BlockPos> route = new ArrayDeque<>();
    private Vec3 routedTo;

    public PathNavigation(Mob mob) { f_26494_ = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {        // moveTo(x,y,z,speed)
        target = new Vec3(x, y, z); follow = null; this.speed = speed; stuck = 0;
        route();
        return true;
    }
    public boolean m_5624_(Entity e, double speed) {                              // moveTo(Entity,speed)
        follow = e; target = e.m_20182_(); this.speed = speed; stuck = 0;
        route();
        return true;
    }
    public void m_26573_() { target = null; follow = null; route.clear(); }       // stop
    public boolean m_26571_() { return target == null; }                         // isDone

    public void m_7638_() {                                                       // tick
        if (target == null) return;
        if (follow != null) {
            if (!follow.m_6084_() || follow.m_9236_() != f_26494_.m_9236_()) { m_26573_(); return; }
            target = follow.m_20182_();
            if (routedTo != null && target.m_82557_(routedTo) > 4) route();
        }
        double dx = target.f_82479_ - f_26494_.m_20185_(), dz = target.f_82481_ - f_26494_.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.5) { m_26573_(); return; }
        while (!route.isEmpty()) {
            BlockPos next = route.peek();
            double wx = next.m_123341_() + 0.5 - f_26494_.m_20185_(), wz = next.m_123343_() + 0.5 - f_26494_.m_20189_();
            if (wx * wx + wz * wz > 0.1) { dx = wx; dz = wz; dist = Math.sqrt(wx * wx + wz * wz); break; }
            route.poll();
            if (route.isEmpty()) route();
        }
        double step = Math.min(dist, f_26494_.m_21133_(Attributes.f_22279_) * speed);
        double ox = f_26494_.m_20185_(), oz = f_26494_.m_20189_();
        f_26494_.walkStub(dx / dist * step, dz / dist * step);
        if (f_26494_.m_20185_() == ox && f_26494_.m_20189_() == oz) { if (++stuck > 20) m_26573_(); }
        else stuck = 0;
    }

    /** A* over standable cells within the follow range; keeps the route to the cell nearest the target. */
    private void route() {
        route.clear();
        routedTo = target;
        int range = (int) Math.max(16, f_26494_.m_21133_(Attributes.f_22277_));
        BlockPos start = f_26494_.m_20183_(), goal = BlockPos.m_274561_(target.f_82479_, target.f_82480_, target.f_82481_);
        if (!stand(start)) return;
        Map<BlockPos, BlockPos> from = new HashMap<>();
        Map<BlockPos, Double> cost = new HashMap<>();
        PriorityQueue<Object[]> open = new PriorityQueue<>((a, b) -> Double.compare((double) a[1], (double) b[1]));
        cost.put(start, 0.0);
        open.add(new Object[]{start, h(start, goal)});
        BlockPos best = start;
        int visited = 0;
        while (!open.isEmpty() && visited++ < range * range * 4) {
            BlockPos c = (BlockPos) open.poll()[0];
            if (h(c, goal) < h(best, goal)) best = c;
            if (c.m_123341_() == goal.m_123341_() && c.m_123343_() == goal.m_123343_()) break;
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int x = c.m_123341_() + d[0], z = c.m_123343_() + d[1];
                if (Math.abs(x - start.m_123341_()) > range || Math.abs(z - start.m_123343_()) > range) continue;
                for (int dy = 1; dy >= -3; dy--) {
                    BlockPos n = new BlockPos(x, c.m_123342_() + dy, z);
                    if (!stand(n)) continue;
                    if (dy == 1 && f_26494_.solidStub(c.m_6630_(2))) break;
                    double g = cost.get(c) + 1;
                    if (g < cost.getOrDefault(n, Double.MAX_VALUE)) {
                        cost.put(n, g);
                        from.put(n, c);
                        open.add(new Object[]{n, g + h(n, goal)});
                    }
                    break;
                }
            }
        }
        for (BlockPos c = best; !c.equals(start); c = from.get(c)) route.addFirst(c);
    }

    private boolean stand(BlockPos p) {
        return f_26494_.solidStub(p.m_7495_()) && !f_26494_.solidStub(p) && !f_26494_.solidStub(p.m_7494_());
    }

    private static double h(BlockPos a, BlockPos b) {
        return Math.hypot(a.m_123341_() - b.m_123341_(), a.m_123343_() - b.m_123343_());
    }
}
