// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public long m_7046_() { return m_8103_().longValue(); }      // getAsLong
    public int m_7047_() { return m_8103_().intValue(); }        // getAsInt
    public byte m_7063_() { return m_8103_().byteValue(); }      // getAsByte
    public double m_7061_() { return m_8103_().doubleValue(); }  // getAsDouble
    public float m_7057_() { return m_8103_().floatValue(); }    // getAsFloat
    public abstract Number m_8103_();  // getAsNumber
    /**
     * Gives the bare number, "5" for a byte 5, where the game gives "5b".
     */
    @Override public String m_7916_() { return String.valueOf(m_8103_()); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.m_7060_() == m_7060_() && n.m_8103_().equals(m_8103_()); }
    @Override public int hashCode() { return m_8103_().hashCode(); }
}
