// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.StringTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;
    private StringTag(String data) { this.data = data; }
    public static StringTag m_129297_(String s) { return new StringTag(s); }  // valueOf
    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public StringTag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeUTF(data); }
    @Override public String m_7916_() { return data; }
    /**
     * Always double-quotes; the game single-quotes text whose first quote mark is a double quote.
     */
    public static String m_129303_(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }  // quoteAndEscape
    @Override public String toString() { return m_129303_(data); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
}
