// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long m_7046_();    // getAsLong
    public abstract int m_7047_();     // getAsInt
    public abstract short m_7053_();   // getAsShort
    public abstract byte m_7063_();    // getAsByte
    public abstract double m_7061_();  // getAsDouble
    public abstract float m_7057_();   // getAsFloat
    public abstract Number m_8103_();  // getAsNumber
    @Override public String m_7916_() { return String.valueOf(m_8103_()); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.m_7060_() == m_7060_() && n.m_8103_().equals(m_8103_()); }
    @Override public int hashCode() { return m_8103_().hashCode(); }
}
