// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ShortTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;
    public ShortTag(short data) { this.data = data; }
    /**
     * Always allocates; the game caches tags for small values.
     */
    public static ShortTag m_129258_(short v) { return new ShortTag(v); }  // valueOf
    @Override public byte m_7060_() { return TAG_SHORT; }
    @Override public ShortTag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeShort(data); }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + "s"; }
}
