// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteArrayTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ByteArrayTag implements Tag {
    private byte[] data;
    public ByteArrayTag(byte[] data) { this.data = data; }
    public byte[] m_128227_() { return data; }  // getAsByteArray
    @Override public byte m_7060_() { return TAG_BYTE_ARRAY; }
    @Override public ByteArrayTag m_6426_() { return new ByteArrayTag(data.clone()); }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeInt(data.length); out.write(data); }
    @Override public String toString() { StringBuilder b = new StringBuilder("[B;"); for (int i = 0; i < data.length; i++) { if (i > 0) b.append(','); b.append(data[i]).append('B'); } return b.append(']').toString(); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
