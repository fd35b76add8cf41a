// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth (written from the mod's calls, plus common helpers).
package net.minecraft.util;

public class Mth {

    public static float m_14031_(float v) { return (float) Math.sin(v); }   // sin
    public static int m_14107_(double v) { return (int) Math.floor(v); }    // floor(double)
    public static float m_14177_(float deg) { float f = deg % 360f; if (f >= 180f) f -= 360f; if (f < -180f) f += 360f; return f; } // wrapDegrees(float)
    public static double m_14175_(double deg) { double d = deg % 360.0; if (d >= 180.0) d -= 360.0; if (d < -180.0) d += 360.0; return d; } // wrapDegrees(double)
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); } // rotLerp
}
