// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level (written from the mod's calls).
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A level: block reads/writes go through m_6325_ (the chunk at cx/cz), entity queries through entityList().
 * ServerLevel keeps the chunks and entities; ClientLevel may override those two to show a server level.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    protected DimensionType dimensionType;
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime, dayTime;

    protected final List<Entity> entities = new ArrayList<>();
    protected final Map<Integer, Entity> entitiesById = new HashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    protected final List<Player> playerList = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, DimensionType type, boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = type;
        this.f_46443_ = clientSide;
    }

    // ---- identity ----
    public ResourceKey<Level> m_46472_() { return dimension; }
    public DimensionType m_6042_() { return dimensionType; }
    @Override public MinecraftServer m_7654_() { return null; }
    public RegistryAccess m_9598_() { MinecraftServer s = m_7654_(); return s != null ? s.m_206579_() : new RegistryAccess(); }
    @Override public RandomSource m_213780_() { return f_46441_; }
    public WorldBorder m_6857_() { return worldBorder; }
    /**
     * One instance is shared by all levels; Minecraft builds one per level from its registries.
     */
    public DamageSources m_269111_() { return DamageSources.INSTANCE; }
    public LevelLightEngine m_5518_() { return m_7726_().m_7827_(); }
    /** getChunkSource; a level without its own chunks (ClientLevel) should override this and m_6325_. */
    public ChunkSource m_7726_() { throw new UnsupportedOperationException("no chunk source in " + getClass().getSimpleName()); }
    @Override public long m_46467_() { return gameTime; }
    @Override public int m_141928_() { return dimensionType.height(); }
    @Override public int m_141937_() { return dimensionType.minY(); }

    /**
     * Fixed unless a subclass sets it; Minecraft reads the spawn from level data and keeps it
     * inside the world border.
     */
    protected BlockPos spawnPos = new BlockPos(0, 64, 0);
    /** getSharedSpawnPos */
    public BlockPos m_220360_() { return spawnPos; }

    // ---- chunks & blocks ----
    public LevelChunk m_6325_(int cx, int cz) { throw new UnsupportedOperationException("no chunks in " + getClass().getSimpleName()); }
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public boolean m_151570_(BlockPos pos) { return m_151562_(pos.m_123342_()); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Outside build height this gives plain air; Minecraft gives void air.
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8055_(pos);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        LevelChunk chunk = m_46745_(pos);
        BlockState old = chunk.m_6978_(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        // Only flag 2 acts, by calling m_7260_, which is empty here; Minecraft's neighbour, shape
        // and light updates do not happen.
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        return true;
    }

    public boolean m_7740_(BlockPos pos, BlockState state, int flags, int recursion) { return m_7731_(pos, state, flags); }
    /**
     * drop is ignored; Minecraft drops the block's items when drop is true and returns false for
     * air.
     */
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_7740_(pos, Blocks.f_50016_.m_49966_(), 3, 512) ; }

    @Override public BlockEntity m_7702_(BlockPos pos) { return m_151570_(pos) ? null : m_46745_(pos).m_7702_(pos); }

    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {}

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // Always loads the chunk; Minecraft uses the minimum build height for an unloaded chunk.
        return m_6325_(x >> 4, z >> 4).m_5885_(type, x & 15, z & 15) + 1;
    }

    // ---- entities ----
    /** All entities of this level (players included); ClientLevel may override. */
    protected List<Entity> entityList() { return entities; }

    /** What m_7967_ does: the entity joins the level (a player also joins players()). */
    public void addEntityStub(Entity e) {
        if (entitiesById.containsKey(e.m_19879_())) return;
        entities.add(e);
        entitiesById.put(e.m_19879_(), e);
        entitiesByUuid.put(e.m_20148_(), e);
        if (e instanceof Player p && !playerList.contains(p)) playerList.add(p);
    }

    /** Drops the entity from this level at once (teleports across levels, removal). */
    public void removeEntityStub(Entity e) {
        entities.remove(e);
        entitiesById.remove(e.m_19879_());
        entitiesByUuid.remove(e.m_20148_());
        if (e instanceof Player p) playerList.remove(p);
    }

    /**
     * An entity whose id is already present is skipped, yet true is returned; Minecraft returns
     * false for a repeated UUID, and Forge posts a cancellable join event.
     */
    public boolean m_7967_(Entity e) { if (e == null || e.m_213877_()) return false; addEntityStub(e); return true; }
    public List<? extends Player> m_6907_() { return playerList; }
    public Entity m_6815_(int id) {
        for (Entity e : entityList()) if (e.m_19879_() == id) return e;
        return null;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entityList()))
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && (filter == null || filter.test(e))) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entityList()))
            if (cls.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && (filter == null || filter.test(cls.cast(e)))) out.add(cls.cast(e));
        return out;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) { return m_6443_(cls, box, e -> !e.m_5833_()); }

    // ---- effects (no rendering or sound in the stand-in) ----
    public void m_6263_(Player except, double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch) {}
    public void m_5594_(Player except, BlockPos pos, SoundEvent s, SoundSource src, float vol, float pitch) {}
    public void m_7785_(double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch, boolean delay) {}
    public void m_7106_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_6485_(ParticleOptions p, boolean force, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_7605_(Entity e, byte event) {}

    // ---- explosions ----
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction mode) {
        return m_255391_(source, x, y, z, radius, false, mode);
    }

    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction mode) {
        Explosion.BlockInteraction bi = switch (mode) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            // Every mode but NONE destroys blocks with no game-rule check; Minecraft consults
            // mobGriefing and the decay rules.
            default -> Explosion.BlockInteraction.DESTROY;
        };
        Explosion ex = new Explosion(this, source, null, x, y, z, radius, fire, bi);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Start(this, ex))) return ex;
        ex.m_46061_();
        ex.m_46075_(true);
        return ex;
    }

    // ---- ray casting ----
    public BlockHitResult m_45547_(ClipContext c) {
        Vec3 from = c.m_45702_(), to = c.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int ex = (int) Math.floor(to.f_82479_), ey = (int) Math.floor(to.f_82480_), ez = (int) Math.floor(to.f_82481_);
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0, sy = dy > 0 ? 1 : dy < 0 ? -1 : 0, sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? (x + 1 - from.f_82479_) : (from.f_82479_ - x));
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? (y + 1 - from.f_82480_) : (from.f_82480_ - y));
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? (z + 1 - from.f_82481_) : (from.f_82481_ - z));
        Direction face = Direction.m_122372_(-dx, -dy, -dz);
        double t = 0;
        // Whole blocks are tested and at most 1024 cells are walked; Minecraft clips shapes along
        // the full ray.
        for (int steps = 0; steps < 1024; steps++) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = m_8055_(p);
            if (c.hitsBlock(s) || c.hitsFluid(s.m_60819_())) {
                Vec3 at = new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
                return new BlockHitResult(at, face, p, steps == 0);
            }
            if (x == ex && y == ey && z == ez) break;
            if (tmx <= tmy && tmx <= tmz) { if (tmx > 1) break; t = tmx; x += sx; tmx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (tmy <= tmz) { if (tmy > 1) break; t = tmy; y += sy; tmy += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { if (tmz > 1) break; t = tmz; z += sz; tmz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        // This face points along the ray; Minecraft's miss face points back toward the start.
        return BlockHitResult.m_82426_(to, Direction.m_122372_(dx, dy, dz), BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }
}
