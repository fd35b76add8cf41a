// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.storage.ChunkSerializer (written from the mod's calls).
package net.minecraft.world.level.chunk.storage;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Chunk <-> tag: xPos, zPos, Status, sections [{Y, palette [state strings], data (byte or int array of 4096
 * palette indices)}] (all-air sections left out), block_entities [full BE tags].
 */
public final class ChunkSerializer {
    private ChunkSerializer() {}

    /**
     * Writes palette strings and byte or int index arrays; Minecraft writes block_states with
     * compound palettes and packed longs, plus biomes, light and heightmaps.
     */
    public static CompoundTag m_63454_(ServerLevel level, ChunkAccess chunk) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("xPos", chunk.m_7697_().f_45578_);
        tag.m_128405_("zPos", chunk.m_7697_().f_45579_);
        tag.m_128405_("yPos", chunk.m_151560_());
        tag.m_128359_("Status", chunk.m_6415_().m_62467_());
        ListTag sections = new ListTag();
        LevelChunkSection[] secs = chunk.m_7103_();
        for (int i = 0; i < secs.length; i++) {
            LevelChunkSection s = secs[i];
            if (s.m_188008_()) continue;
            Map<BlockState, Integer> palette = new LinkedHashMap<>();
            int[] idx = new int[4096];
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockState st = s.m_62982_(x, y, z);
                Integer p = palette.get(st);
                if (p == null) { p = palette.size(); palette.put(st, p); }
                idx[y << 8 | z << 4 | x] = p;
            }
            CompoundTag sec = new CompoundTag();
            sec.m_128344_("Y", (byte) chunk.m_151568_(i));
            ListTag pal = new ListTag();
            for (BlockState st : palette.keySet()) pal.add(StringTag.m_129297_(st.asString()));
            sec.m_128365_("palette", pal);
            if (palette.size() > 1) {
                if (palette.size() <= 256) {
                    byte[] b = new byte[4096];
                    for (int k = 0; k < 4096; k++) b[k] = (byte) idx[k];
                    sec.m_128382_("data", b);
                } else {
                    sec.m_128385_("data", idx);
                }
            }
            sections.add(sec);
        }
        tag.m_128365_("sections", sections);
        ListTag bes = new ListTag();
        for (BlockPos p : chunk.m_5928_()) {
            BlockEntity be = chunk.m_7702_(p);
            if (be != null) bes.add(be.m_187480_());
        }
        tag.m_128365_("block_entities", bes);
        return tag;
    }

    /** Rebuilds the chunk a tag from m_63454_ describes. */
    public static ProtoChunk read(ServerLevel level, ChunkPos pos, CompoundTag tag) {
        // Always a plain ProtoChunk, and xPos and zPos go unread; Minecraft's read also takes a
        // POI manager, logs a mismatched position and wraps full chunks as ImposterProtoChunk.
        ProtoChunk pc = new ProtoChunk(pos, UpgradeData.f_63320_, level, level.m_9598_().m_175515_(Registries.f_256952_), null);
        ListTag sections = tag.m_128437_("sections", Tag.TAG_COMPOUND);
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag sec = sections.m_128728_(i);
            int index = pc.m_151566_(sec.m_128445_("Y"));
            if (index < 0 || index >= pc.m_7103_().length) continue;
            ListTag pal = sec.m_128437_("palette", Tag.TAG_STRING);
            BlockState[] palette = new BlockState[pal.size()];
            for (int k = 0; k < palette.length; k++) {
                BlockState st = Blocks.parse(pal.m_128778_(k));
                palette[k] = st == null ? Blocks.f_50016_.m_49966_() : st;
            }
            LevelChunkSection s = pc.m_7103_()[index];
            byte[] b = sec.m_128463_("data");
            int[] n = sec.m_128465_("data");
            for (int k = 0; k < 4096; k++) {
                int p = palette.length == 1 ? 0 : b.length == 4096 ? b[k] & 255 : n.length == 4096 ? n[k] : 0;
                s.m_62991_(k & 15, k >> 8, (k >> 4) & 15, palette[p], false);
            }
        }
        ListTag bes = tag.m_128437_("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < bes.size(); i++) {
            CompoundTag t = bes.m_128728_(i);
            BlockPos p = new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"));
            BlockEntity be = BlockEntity.m_155241_(p, pc.m_8055_(p), t);
            if (be != null) pc.m_142169_(be);
        }
        pc.m_7150_(ChunkStatus.byName(tag.m_128461_("Status")));
        // Rebuilt by scanning; Minecraft loads the saved Heightmaps tag and primes only types it
        // lacks.
        Heightmap.m_64256_(pc, ChunkStatus.f_62326_.m_62500_());
        return pc;
    }
}
