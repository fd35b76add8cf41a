// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtUtils (UUIDs, positions, block states as tags).
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag m_129226_(UUID id) {  // createUUID
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new IntArrayTag(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public static UUID m_129233_(Tag tag) {  // loadUUID
        // A null or non-int-array tag fails here with the same length message; the game throws a
        // separate type error, and a NullPointerException on null.
        if (!(tag instanceof IntArrayTag t) || t.m_128648_().length != 4)
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + tag);
        int[] a = t.m_128648_();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** writeBlockState: {Name:"ns:id", Properties:{name:"value",...}}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                Property p = e.getKey();
                props.m_128359_(p.m_61708_(), p.m_6940_((Comparable) e.getValue()));
            }
            t.m_128365_("Properties", props);
        }
        return t;
    }

    /** readBlockState: unknown block -> air; unknown property values are skipped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag t) {
        if (!t.m_128425_("Name", Tag.TAG_STRING)) return Blocks.f_50016_.m_49966_();
        ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("Name"));
        // A malformed name gives air here; the game parses the name strictly and throws on a
        // malformed one.
        if (id == null) return Blocks.f_50016_.m_49966_();
        Optional<Holder.Reference<Block>> h = blocks.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id));
        if (h.isEmpty()) return Blocks.f_50016_.m_49966_();
        Block block = h.get().m_203334_();
        BlockState state = block.m_49966_();
        if (t.m_128425_("Properties", Tag.TAG_COMPOUND)) {
            CompoundTag props = t.m_128469_("Properties");
            StateDefinition<Block, BlockState> def = block.m_49965_();
            for (String name : props.m_128431_()) {
                Property p = def.m_61081_(name);
                if (p == null) continue;
                Optional v = p.m_6215_(props.m_128461_(name));
                if (v.isPresent()) state = state.m_61124_(p, (Comparable) v.get());
            }
        }
        return state;
    }
}
