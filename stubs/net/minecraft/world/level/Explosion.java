// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Explosion (written from the mod's calls).
package net.minecraft.world.level;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Vanilla-like explosion: rays from the centre pick the blocks to blow, nearby entities get hurt. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, Entity source, DamageSource damageSource, double x, double y, double z,
                     float radius, boolean fire, BlockInteraction bi) {
        this.level = level; this.source = source; this.damageSource = damageSource;
        this.x = x; this.y = y; this.z = z; this.radius = radius; this.fire = fire; this.blockInteraction = bi;
    }

    /** explode(): collects the blocks to blow and hurts entities, with Forge's Detonate event in between. */
    public void m_46061_() {
        Set<BlockPos> set = new LinkedHashSet<>();
        Random r = new Random();
        for (int j = 0; j < 16; j++) for (int k = 0; k < 16; k++) for (int l = 0; l < 16; l++) {
            if (j != 0 && j != 15 && k != 0 && k != 15 && l != 0 && l != 15) continue;
            double dx = j / 15.0 * 2 - 1, dy = k / 15.0 * 2 - 1, dz = l / 15.0 * 2 - 1;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= len; dy /= len; dz /= len;
            float f = radius * (0.7f + r.nextFloat() * 0.6f);
            double px = x, py = y, pz = z;
            for (; f > 0; f -= 0.22500001f) {
                BlockPos bp = BlockPos.m_274561_(px, py, pz);
                if (level.m_151570_(bp)) break;
                BlockState s = level.m_8055_(bp);
                if (!s.m_60795_()) {
                    f -= (s.m_60734_().m_155943_() + 0.3f) * 0.3f;
                    if (f > 0) set.add(bp);
                }
                px += dx * 0.3; py += dy * 0.3; pz += dz * 0.3;
            }
        }
        // KEEP gives the Detonate event an empty list; Minecraft fills the list anyway.
        if (blockInteraction != BlockInteraction.KEEP) toBlow.addAll(set);
        double r2 = radius * 2;
        // A null filter includes spectators, and no entity is skipped for ignoring explosions,
        // unlike Minecraft.
        List<Entity> hit = level.m_6249_(source, new AABB(x - r2 - 1, y - r2 - 1, z - r2 - 1, x + r2 + 1, y + r2 + 1, z + r2 + 1), null);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Detonate(level, this, toBlow, hit));
        for (Entity e : hit) {
            Vec3 p = e.m_20182_();
            double dist = Math.sqrt((p.f_82479_ - x) * (p.f_82479_ - x) + (p.f_82480_ - y) * (p.f_82480_ - y) + (p.f_82481_ - z) * (p.f_82481_ - z)) / r2;
            if (dist > 1) continue;
            double impact = 1 - dist;
            // Full exposure is assumed, the damage stays fractional and nothing is knocked back;
            // Minecraft scales by the seen fraction, truncates to int and applies knockback.
            float dmg = (float) ((impact * impact + impact) / 2 * 7 * r2 + 1);
            e.m_6469_(m_46077_(), dmg);
            if (e instanceof Player pl) hitPlayers.put(pl, new Vec3(0, 0, 0));
        }
    }

    /** finalizeExplosion(): the chosen blocks become air. */
    public void m_46075_(boolean particles) {
        if (blockInteraction == BlockInteraction.KEEP) return;
        for (BlockPos p : toBlow) {
            // Blocks only become air; Minecraft also drops items and, when fire is set, lights
            // some spots.
            if (!level.m_8055_(p).m_60795_()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    public DamageSource m_46077_() {
        return damageSource != null ? damageSource : level.m_269111_().m_269036_(source, m_252906_());
    }
    public LivingEntity m_252906_() { return source instanceof LivingEntity le ? le : null; }
    public Vec3 getPosition() { return new Vec3(x, y, z); }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY }
}
