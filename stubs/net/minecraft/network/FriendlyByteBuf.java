// Stand-in for Minecraft 1.20.1's net.minecraft.network.FriendlyByteBuf: a real growable byte buffer (no netty).
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private byte[] data;
    private int readerIndex, writerIndex;

    public FriendlyByteBuf() { this(new byte[64], 0); }
    public FriendlyByteBuf(byte[] bytes) { this(bytes.clone(), bytes.length); }
    private FriendlyByteBuf(byte[] data, int writerIndex) { this.data = data; this.writerIndex = writerIndex; }

    // --- raw buffer ---
    private void ensure(int n) { if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n)); }
    private void need(int n) {
        if (readerIndex + n > writerIndex)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
    }
    public int readerIndex() { return readerIndex; }
    public FriendlyByteBuf readerIndex(int i) { readerIndex = i; return this; }
    public int writerIndex() { return writerIndex; }
    public FriendlyByteBuf writerIndex(int i) { writerIndex = i; return this; }
    public int readableBytes() { return writerIndex - readerIndex; }
    public boolean isReadable() { return writerIndex > readerIndex; }
    public FriendlyByteBuf clear() { readerIndex = writerIndex = 0; return this; }
    public byte[] array() { return data; }
    /** The bytes written and not yet read. */
    public byte[] toByteArray() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }
    public FriendlyByteBuf copy() { return new FriendlyByteBuf(toByteArray()); }
    public FriendlyByteBuf skipBytes(int n) { need(n); readerIndex += n; return this; }

    public FriendlyByteBuf writeByte(int v) { ensure(1); data[writerIndex++] = (byte) v; return this; }
    public byte readByte() { need(1); return data[readerIndex++]; }
    public short readUnsignedByte() { return (short) (readByte() & 0xFF); }
    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeShort(int v) { writeByte(v >> 8); return writeByte(v); }
    public short readShort() { return (short) ((readByte() & 0xFF) << 8 | readByte() & 0xFF); }
    public int readUnsignedShort() { return readShort() & 0xFFFF; }
    public FriendlyByteBuf writeInt(int v) { writeShort(v >> 16); return writeShort(v); }
    public int readInt() { return (readShort() & 0xFFFF) << 16 | readShort() & 0xFFFF; }
    public FriendlyByteBuf writeLong(long v) { writeInt((int) (v >> 32)); return writeInt((int) v); }
    public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }
    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }
    public FriendlyByteBuf writeChar(int c) { return writeShort(c); }
    public char readChar() { return (char) readShort(); }
    public FriendlyByteBuf writeBytes(byte[] b) { ensure(b.length); System.arraycopy(b, 0, data, writerIndex, b.length); writerIndex += b.length; return this; }
    public FriendlyByteBuf writeBytes(FriendlyByteBuf other) { return writeBytes(other.toByteArray()); }
    public FriendlyByteBuf readBytes(byte[] dst) { need(dst.length); System.arraycopy(data, readerIndex, dst, 0, dst.length); readerIndex += dst.length; return this; }
    public FriendlyByteBuf readBytes(int n) { byte[] b = new byte[n]; readBytes(b); return new FriendlyByteBuf(b); }

    // --- Minecraft's helpers ---
    public FriendlyByteBuf m_130130_(int v) {  // writeVarInt
        while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; }
        return writeByte(v);
    }
    public int m_130242_() {  // readVarInt
        int value = 0, size = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << size++ * 7;
            if (size > 5) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }
    public FriendlyByteBuf m_130103_(long v) {  // writeVarLong
        while ((v & ~0x7FL) != 0) { writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        return writeByte((int) v);
    }
    public long m_130258_() {  // readVarLong
        long value = 0;
        int size = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 0x7F) << size++ * 7;
            if (size > 10) throw new RuntimeException("VarLong too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, MAX_STRING_LENGTH); }  // writeUtf
    public FriendlyByteBuf m_130072_(String s, int maxLength) {                            // writeUtf(s, max)
        if (s.length() > maxLength) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        return writeBytes(b);
    }
    public String m_130277_() { return m_130136_(MAX_STRING_LENGTH); }  // readUtf
    public String m_130136_(int maxLength) {                             // readUtf(max)
        int n = m_130242_();
        if (n > maxLength * 3) throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        if (n < 0) throw new RuntimeException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] b = new byte[n];
        readBytes(b);
        String s = new String(b, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130089_(int[] a) { m_130130_(a.length); for (int v : a) m_130130_(v); return this; }  // writeVarIntArray
    public int[] m_130100_() { return m_130116_(readableBytes()); }                                               // readVarIntArray
    public int[] m_130116_(int max) {                                                                              // readVarIntArray(max)
        int n = m_130242_();
        if (n > max) throw new RuntimeException("VarIntArray with size " + n + " is bigger than allowed " + max);
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = m_130242_();
        return a;
    }
    public FriendlyByteBuf m_130091_(long[] a) { m_130130_(a.length); for (long v : a) writeLong(v); return this; }  // writeLongArray
    public long[] m_130105_(long[] unused) { int n = m_130242_(); long[] a = new long[n]; for (int i = 0; i < n; i++) a[i] = readLong(); return a; } // readLongArray
    public FriendlyByteBuf m_130087_(byte[] a) { m_130130_(a.length); return writeBytes(a); }  // writeByteArray
    public byte[] m_130052_() { byte[] a = new byte[m_130242_()]; readBytes(a); return a; }     // readByteArray

    public FriendlyByteBuf m_130077_(UUID id) { writeLong(id.getMostSignificantBits()); return writeLong(id.getLeastSignificantBits()); } // writeUUID
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }                                                                // readUUID
    public FriendlyByteBuf m_130064_(BlockPos p) { return writeLong(p.m_121878_()); }  // writeBlockPos
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }            // readBlockPos
    public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }    // writeEnum
    public <T extends Enum<T>> T m_130066_(Class<T> c) { return c.getEnumConstants()[m_130242_()]; }  // readEnum
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }  // writeResourceLocation
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(MAX_STRING_LENGTH)); }  // readResourceLocation
    public FriendlyByteBuf m_236835_(java.util.Optional<?> o, java.util.function.BiConsumer<FriendlyByteBuf, Object> w) {  // writeOptional
        writeBoolean(o.isPresent());
        o.ifPresent(v -> w.accept(this, v));
        return this;
    }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {  // writeNbt
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            if (tag == null) out.writeByte(Tag.TAG_END);
            else NbtIo.writeAnyTag(tag, out);
            out.flush();
            return writeBytes(bos.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    public CompoundTag m_130260_() {  // readNbt
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, readerIndex, writerIndex - readerIndex));
            int before = in.available();
            Tag t = NbtIo.readAnyTag(in);
            readerIndex += before - in.available();
            if (t instanceof EndTag) return null;
            if (t instanceof CompoundTag c) return c;
            throw new RuntimeException("Not a compound tag: " + t);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    public CompoundTag m_130261_() { return m_130260_(); }  // readAnySizeNbt

    // Components: a small tree format (contents, style, siblings).
    public FriendlyByteBuf m_130083_(Component c) {  // writeComponent
        ComponentContents k = c.m_214077_();
        if (k instanceof TranslatableContents t) {
            writeByte(1); m_130070_(t.m_237508_());
            m_130130_(t.m_237523_().length);
            for (Object a : t.m_237523_()) {
                if (a instanceof Component ac) { writeByte(1); m_130083_(ac); } else { writeByte(0); m_130070_(String.valueOf(a)); }
            }
        } else if (k instanceof KeybindContents kb) {
            writeByte(2); m_130070_(kb.m_237347_());
        } else {
            writeByte(0); m_130070_(k.text());
        }
        Style s = c.m_7383_();
        writeBoolean(s.m_131135_() != null); if (s.m_131135_() != null) writeInt(s.m_131135_().m_131265_());
        writeByte((s.m_131154_() ? 1 : 0) | (s.m_131161_() ? 2 : 0) | (s.m_131171_() ? 4 : 0) | (s.m_131168_() ? 8 : 0) | (s.m_131176_() ? 16 : 0));
        ClickEvent ce = s.m_131182_();
        writeBoolean(ce != null); if (ce != null) { m_130068_(ce.m_130622_()); m_130070_(ce.m_130623_()); }
        Component hover = s.m_131186_() == null ? null : s.m_131186_().m_130823_(HoverEvent.Action.f_130831_);
        writeBoolean(hover != null); if (hover != null) m_130083_(hover);
        m_130130_(c.m_7360_().size());
        for (Component sib : c.m_7360_()) m_130083_(sib);
        return this;
    }
    public Component m_130238_() {  // readComponent
        int kind = readByte();
        MutableComponent c;
        if (kind == 1) {
            String key = m_130277_();
            Object[] args = new Object[m_130242_()];
            for (int i = 0; i < args.length; i++) args[i] = readByte() == 1 ? m_130238_() : m_130277_();
            c = Component.m_237110_(key, args);
        } else if (kind == 2) c = Component.m_237117_(m_130277_());
        else c = Component.m_237113_(m_130277_());
        Style s = Style.f_131099_;
        if (readBoolean()) s = s.m_131148_(TextColor.m_131266_(readInt()));
        int f = readByte();
        if ((f & 1) != 0) s = s.m_131136_(true);
        if ((f & 2) != 0) s = s.m_131155_(true);
        if ((f & 4) != 0) s = s.m_131162_(true);
        if ((f & 8) != 0) s = s.m_178522_(true);
        if ((f & 16) != 0) s = s.m_178524_(true);
        if (readBoolean()) s = s.m_131142_(new ClickEvent(m_130066_(ClickEvent.Action.class), m_130277_()));
        if (readBoolean()) s = s.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, m_130238_()));
        c.m_6270_(s);
        int n = m_130242_();
        for (int i = 0; i < n; i++) c.m_7220_(m_130238_());
        return c;
    }

    public <T> FriendlyByteBuf m_236828_(java.util.Collection<T> list, java.util.function.BiConsumer<FriendlyByteBuf, T> writer) {  // writeCollection
        m_130130_(list.size());
        for (T t : list) writer.accept(this, t);
        return this;
    }
    public <T> List<T> m_236845_(java.util.function.Function<FriendlyByteBuf, T> reader) {  // readList
        int n = m_130242_();
        List<T> l = new ArrayList<>(n);
        for (int i = 0; i < n; i++) l.add(reader.apply(this));
        return l;
    }

}
