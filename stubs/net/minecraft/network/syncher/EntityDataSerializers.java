// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.EntityDataSerializers.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> f_135027_ = EntityDataSerializer.m_238095_((b, v) -> b.writeByte(v), FriendlyByteBuf::readByte);   // BYTE
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::m_130130_, FriendlyByteBuf::m_130242_); // INT
    public static final EntityDataSerializer<Long> f_238176_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::m_130103_, FriendlyByteBuf::m_130258_);   // LONG
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);  // FLOAT
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::m_130070_, FriendlyByteBuf::m_130277_); // STRING
    public static final EntityDataSerializer<Component> f_135031_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::m_130083_, FriendlyByteBuf::m_130238_); // COMPONENT
    public static final EntityDataSerializer<Optional<Component>> f_135032_ = EntityDataSerializer.m_238095_(
            (b, v) -> { b.writeBoolean(v.isPresent()); v.ifPresent(b::m_130083_); }, b -> b.readBoolean() ? Optional.of(b.m_130238_()) : Optional.empty()); // OPTIONAL_COMPONENT
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean); // BOOLEAN
    public static final EntityDataSerializer<BlockPos> f_135038_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::m_130064_, FriendlyByteBuf::m_130135_); // BLOCK_POS
    public static final EntityDataSerializer<Optional<BlockPos>> f_135039_ = EntityDataSerializer.m_238095_(
            (b, v) -> { b.writeBoolean(v.isPresent()); v.ifPresent(b::m_130064_); }, b -> b.readBoolean() ? Optional.of(b.m_130135_()) : Optional.empty()); // OPTIONAL_BLOCK_POS
    public static final EntityDataSerializer<Direction> f_135040_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::m_130068_, b -> b.m_130066_(Direction.class)); // DIRECTION
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = EntityDataSerializer.m_238095_(
            (b, v) -> { b.writeBoolean(v.isPresent()); v.ifPresent(b::m_130077_); }, b -> b.readBoolean() ? Optional.of(b.m_130259_()) : Optional.empty()); // OPTIONAL_UUID
    public static final EntityDataSerializer<CompoundTag> f_135042_ = EntityDataSerializer.m_238095_(FriendlyByteBuf::m_130079_, FriendlyByteBuf::m_130260_); // COMPOUND_TAG
}
