/*
 * Lets map generation write blocks into a single chunk: map-relative positions are shifted by the
 * map corner and the chunk's minimum block, and anything outside the 16 by 16 column or the
 * chunk's height range is dropped. Block kinds become states through the palette by ordinal.
 */
package de.peldedor.command.arena;

import de.peldedor.command.sim.map.BlockKind;
import de.peldedor.command.sim.map.VoxelSink;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/** Block sink for chunk generation: maps the map-relative block position onto
 *  the chunk and writes directly into its sections. */
final class ProtoSink implements VoxelSink {

    private final ChunkAccess chunk;
    private final BlockState[] palette;
    private final int mapX;
    private final int mapZ;
    private final int minX;
    private final int minZ;
    private final int minY;
    private final int maxY;

    ProtoSink(ChunkAccess chunk, BlockState[] palette, int mapX, int mapZ) {
        this.chunk = chunk;
        this.palette = palette;
        this.mapX = mapX;
        this.mapZ = mapZ;
        this.minX = chunk.m_7697_().m_45604_();
        this.minZ = chunk.m_7697_().m_45605_();
        this.minY = chunk.m_141937_();
        this.maxY = chunk.m_151558_();
    }

    @Override
    public void set(int x, int y, int z, BlockKind kind) {
        // Example: map corner x 1024 and chunk start x 1040 put map x 20 at chunk-local x 4.
        int wx = x + mapX - minX;
        int wz = z + mapZ - minZ;
        // Writes outside this chunk are ignored, so the generator can emit the whole map and each
        // chunk keeps only its own part.
        if (wx < 0 || wz < 0 || wx > 15 || wz > 15 || y < minY || y >= maxY) return;
        LevelChunkSection sec = chunk.m_183278_(chunk.m_151564_(y));
        // y & 15 gives the row inside the section, also for negative y: -3 gives 13.
        sec.m_62991_(wx, y & 15, wz, palette[kind.ordinal()], false);
    }

    @Override
    public boolean isAir(int x, int y, int z) {
        int wx = x + mapX - minX;
        int wz = z + mapZ - minZ;
        // Positions outside this chunk report not air.
        if (wx < 0 || wz < 0 || wx > 15 || wz > 15 || y < minY || y >= maxY) return false;
        return chunk.m_183278_(chunk.m_151564_(y)).m_62982_(wx, y & 15, wz).m_60795_();
    }
}
