// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;
    public IntTag(int data) { this.data = data; }
    /**
     * Always allocates; the game caches tags for small values.
     */
    public static IntTag m_128679_(int v) { return new IntTag(v); }  // valueOf
    @Override public byte m_7060_() { return TAG_INT; }
    @Override public IntTag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeInt(data); }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + ""; }
}
