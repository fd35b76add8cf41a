// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkAccess (written from the mod's calls).
package net.minecraft.world.level.chunk;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos f_187604_;
    protected final LevelHeightAccessor f_187611_;
    protected final LevelChunkSection[] f_187612_;
    protected final Map<Heightmap.Types, Heightmap> f_187608_ = new EnumMap<>(Heightmap.Types.class);
    protected final Map<BlockPos, BlockEntity> f_187610_ = new HashMap<>();
    protected final Registry<Biome> biomeRegistry;
    protected volatile boolean f_187603_;
    protected ChunkStatus status = ChunkStatus.f_62314_;

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor height, Registry<Biome> biomes, LevelChunkSection[] sections) {
        this.f_187604_ = pos;
        this.f_187611_ = height;
        this.biomeRegistry = biomes;
        this.f_187612_ = new LevelChunkSection[height.m_151559_()];
        // Takes each given section up to the shorter length; Minecraft ignores the whole array,
        // with a logged warning, if its length differs from the section count.
        for (int i = 0; i < f_187612_.length; i++)
            f_187612_[i] = sections != null && i < sections.length && sections[i] != null ? sections[i] : new LevelChunkSection(biomes);
    }

    public ChunkPos m_7697_() { return f_187604_; }
    public LevelChunkSection[] m_7103_() { return f_187612_; }
    public LevelChunkSection m_183278_(int index) { return f_187612_[index]; }
    public Registry<Biome> biomeRegistry() { return biomeRegistry; }

    @Override public int m_141928_() { return f_187611_.m_141928_(); }
    @Override public int m_141937_() { return f_187611_.m_141937_(); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        // Out-of-range heights give plain air; Minecraft's ProtoChunk gives void air there.
        if (m_151562_(y)) return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        return f_187612_[m_151564_(y)].m_62982_(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15);
    }

    /** Sets a state; returns the old one (null if unchanged). */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moving) {
        int y = pos.m_123342_();
        // Gives null out of range or when the state is unchanged; Minecraft's ProtoChunk returns
        // void air or the old state.
        if (m_151562_(y)) return null;
        int x = pos.m_123341_() & 15, z = pos.m_123343_() & 15;
        BlockState old = f_187612_[m_151564_(y)].m_62991_(x, y & 15, z, state, false);
        if (old == state) return null;
        for (Heightmap h : f_187608_.values()) h.m_64249_(x, y, z, state);
        f_187603_ = true;
        return old;
    }

    public Heightmap m_6005_(Heightmap.Types type) { return f_187608_.computeIfAbsent(type, t -> new Heightmap(this, t)); }

    /** Height (one above the top matching block) at local or world x/z. */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        Heightmap h = f_187608_.get(type);
        if (h == null) { Heightmap.m_64256_(this, EnumSet.of(type)); h = f_187608_.get(type); }
        return h.m_64242_(x & 15, z & 15) - 1;
    }

    @Override public BlockEntity m_7702_(BlockPos pos) { return f_187610_.get(pos); }
    public void m_142169_(BlockEntity be) { f_187610_.put(be.m_58899_(), be); f_187603_ = true; }
    public void m_8114_(BlockPos pos) { f_187610_.remove(pos); f_187603_ = true; }
    public Set<BlockPos> m_5928_() { return new HashSet<>(f_187610_.keySet()); }

    public ChunkStatus m_6415_() { return status; }
    public void m_8092_(boolean unsaved) { f_187603_ = unsaved; }

    public void m_183442_(BiomeSource source, Climate.Sampler sampler) {
        int qx0 = QuartPos.m_175400_(f_187604_.m_45604_()), qz0 = QuartPos.m_175400_(f_187604_.m_45605_());
        for (int i = 0; i < f_187612_.length; i++) {
            int qy0 = QuartPos.m_175400_(m_151568_(i) << 4);
            for (int qy = 0; qy < 4; qy++) for (int qz = 0; qz < 4; qz++) for (int qx = 0; qx < 4; qx++)
                f_187612_[i].setBiome(qx, qy, qz, source.m_203407_(qx0 + qx, qy0 + qy, qz0 + qz, sampler));
        }
    }
}
