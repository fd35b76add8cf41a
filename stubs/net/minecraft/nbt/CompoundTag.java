// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag (named tags; getters give defaults when absent).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    /**
     * Keys keep insertion order here, so writing and toString list them as added; the game backs a
     * compound with a HashMap, whose order is not insertion order.
     */
    public CompoundTag() { this(new LinkedHashMap<>()); }
    protected CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    @Override public byte m_7060_() { return TAG_COMPOUND; }
    @Override public void m_6434_(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            Tag t = e.getValue();
            out.writeByte(t.m_7060_());
            if (t.m_7060_() != TAG_END) { out.writeUTF(e.getKey()); t.m_6434_(out); }
        }
        out.writeByte(TAG_END);
    }

    public Set<String> m_128431_() { return tags.keySet(); }  // getAllKeys
    public boolean m_128456_() { return tags.isEmpty(); }     // isEmpty

    public Tag m_128365_(String k, Tag v) { if (v == null) throw new IllegalArgumentException("Invalid null NBT value with key " + k); return tags.put(k, v); } // put
    public void m_128344_(String k, byte v) { tags.put(k, ByteTag.m_128266_(v)); }     // putByte
    public void m_128405_(String k, int v) { tags.put(k, IntTag.m_128679_(v)); }       // putInt
    public void m_128356_(String k, long v) { tags.put(k, LongTag.m_128882_(v)); }     // putLong
    public void m_128350_(String k, float v) { tags.put(k, FloatTag.m_128566_(v)); }   // putFloat
    public void m_128347_(String k, double v) { tags.put(k, DoubleTag.m_128500_(v)); } // putDouble
    public void m_128359_(String k, String v) { tags.put(k, StringTag.m_129297_(v)); } // putString
    public void m_128382_(String k, byte[] v) { tags.put(k, new ByteArrayTag(v)); }    // putByteArray
    public void m_128385_(String k, int[] v) { tags.put(k, new IntArrayTag(v)); }      // putIntArray
    public void m_128379_(String k, boolean v) { tags.put(k, ByteTag.m_128273_(v)); }  // putBoolean
    public void m_128362_(String k, UUID v) { tags.put(k, NbtUtils.m_129226_(v)); }    // putUUID

    /**
     * A missing key throws IllegalArgumentException from NbtUtils here, where the game gets a
     * NullPointerException.
     */
    public UUID m_128342_(String k) { return NbtUtils.m_129233_(tags.get(k)); }       // getUUID
    public boolean m_128403_(String k) { Tag t = tags.get(k); return t instanceof IntArrayTag a && a.m_128648_().length == 4; } // hasUUID

    public byte m_128435_(String k) { Tag t = tags.get(k); return t == null ? TAG_END : t.m_7060_(); }  // getTagType
    public boolean m_128441_(String k) { return tags.containsKey(k); }  // contains
    public boolean m_128425_(String k, int type) {                      // contains(key, type)
        int t = m_128435_(k);
        if (t == type) return true;
        if (type != TAG_ANY_NUMERIC) return false;
        return t == TAG_BYTE || t == TAG_SHORT || t == TAG_INT || t == TAG_LONG || t == TAG_FLOAT || t == TAG_DOUBLE;
    }

    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : null; }
    public byte m_128445_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7063_(); }      // getByte
    public int m_128451_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7047_(); }       // getInt
    public long m_128454_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7046_(); }      // getLong
    public float m_128457_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7057_(); }     // getFloat
    public double m_128459_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7061_(); }    // getDouble
    public boolean m_128471_(String k) { return m_128445_(k) != 0; }                                   // getBoolean
    public String m_128461_(String k) { Tag t = tags.get(k); return t != null && t.m_7060_() == TAG_STRING ? t.m_7916_() : ""; } // getString
    public byte[] m_128463_(String k) { return tags.get(k) instanceof ByteArrayTag t ? t.m_128227_() : new byte[0]; }  // getByteArray
    public int[] m_128465_(String k) { return tags.get(k) instanceof IntArrayTag t ? t.m_128648_() : new int[0]; }     // getIntArray
    public long[] m_128467_(String k) { return tags.get(k) instanceof LongArrayTag t ? t.m_128851_() : new long[0]; }  // getLongArray
    public CompoundTag m_128469_(String k) { return tags.get(k) instanceof CompoundTag t ? t : new CompoundTag(); }    // getCompound
    public ListTag m_128437_(String k, int type) {                                                                      // getList
        if (tags.get(k) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }

    public void m_128473_(String k) { tags.remove(k); }  // remove

    @Override public CompoundTag m_6426_() {  // copy
        Map<String, Tag> m = new LinkedHashMap<>();
        tags.forEach((k, v) -> m.put(k, v.m_6426_()));
        return new CompoundTag(m);
    }

    /**
     * Keys print in map order; the game's string form sorts them, so the same compound can print
     * differently here.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (!first) b.append(',');
            first = false;
            String k = e.getKey();
            b.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.m_129303_(k)).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

}
