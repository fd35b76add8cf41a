// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag (all elements of one tag type).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends CollectionTag<Tag> {
    private final List<Tag> list;
    private byte type;

    public ListTag() { this(new ArrayList<>(), TAG_END); }
    ListTag(List<Tag> list, byte type) { this.list = list; this.type = type; }

    private boolean accepts(Tag t) {
        if (t.m_7060_() == TAG_END) return false;
        if (type == TAG_END) { type = t.m_7060_(); return true; }
        return type == t.m_7060_();
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        return list.set(i, t);
    }
    @Override public void add(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        list.add(i, t);
    }
    @Override public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = TAG_END; return t; }
    @Override public void clear() { list.clear(); type = TAG_END; }

    @Override public byte m_7264_() { return type; }
    @Override public byte m_7060_() { return TAG_LIST; }
    @Override public ListTag m_6426_() { List<Tag> c = new ArrayList<>(); for (Tag t : list) c.add(t.m_6426_()); return new ListTag(c, type); }

    @Override public void m_6434_(DataOutput out) throws IOException {
        byte t = list.isEmpty() ? TAG_END : list.get(0).m_7060_();
        out.writeByte(t);
        out.writeInt(list.size());
        for (Tag tag : list) tag.m_6434_(out);
    }

    public CompoundTag m_128728_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); } // getCompound
    public String m_128778_(int i) { if (i < 0 || i >= list.size()) return ""; Tag t = list.get(i); return t.m_7060_() == TAG_STRING ? t.m_7916_() : t.toString(); } // getString

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) { if (i > 0) b.append(','); b.append(list.get(i)); }
        return b.append(']').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
