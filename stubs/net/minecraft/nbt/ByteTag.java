// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    public static final ByteTag f_128255_ = new ByteTag((byte) 0);  // ZERO
    public static final ByteTag f_128256_ = new ByteTag((byte) 1);  // ONE
    public static ByteTag m_128273_(boolean b) { return b ? f_128256_ : f_128255_; }  // valueOf(boolean)
    private final byte data;
    ByteTag(byte data) { this.data = data; }
    /**
     * Makes a new tag each call; the game returns a cached tag per byte.
     */
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }  // valueOf
    @Override public byte m_7060_() { return TAG_BYTE; }
    @Override public ByteTag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeByte(data); }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + "b"; }
}
