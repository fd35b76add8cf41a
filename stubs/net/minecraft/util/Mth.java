// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth (written from the mod's calls, plus common helpers).
package net.minecraft.util;

public class Mth {
    public static final float f_144830_ = (float) Math.PI;        // PI
    public static final float f_144831_ = (float) (Math.PI / 2);  // HALF_PI
    public static final float f_144835_ = (float) (Math.PI * 2);  // TWO_PI
    public static final float f_144842_ = (float) (Math.PI / 180); // DEG_TO_RAD
    public static final float f_144843_ = (float) (180 / Math.PI); // RAD_TO_DEG

    public static float m_14031_(float v) { return (float) Math.sin(v); }   // sin
    public static float m_14089_(float v) { return (float) Math.cos(v); }   // cos
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }  // sqrt
    public static int m_14143_(float v) { return (int) Math.floor(v); }     // floor(float)
    public static int m_14107_(double v) { return (int) Math.floor(v); }    // floor(double)
    public static long m_14134_(double v) { return (long) Math.floor(v); }  // lfloor
    public static int m_14167_(float v) { return (int) Math.ceil(v); }      // ceil(float)
    public static int m_14165_(double v) { return (int) Math.ceil(v); }     // ceil(double)
    public static float m_14154_(float v) { return Math.abs(v); }           // abs(float)
    public static int m_14040_(int v) { return Math.abs(v); }              // abs(int)
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }          // clamp(int)
    public static long m_14053_(long v, long lo, long hi) { return Math.min(Math.max(v, lo), hi); }      // clamp(long)
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }  // clamp(float)
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); } // clamp(double)
    public static double m_14005_(double a, double b) { return Math.max(Math.abs(a), Math.abs(b)); }    // absMax
    public static int m_14042_(int a, int b) { return Math.floorDiv(a, b); }                             // intFloorDiv
    public static int m_14100_(int a, int b) { return Math.floorMod(a, b); }                             // positiveModulo(int)
    public static float m_14091_(float a, float b) { return (a % b + b) % b; }                           // positiveModulo(float)
    public static double m_14109_(double a, double b) { return (a % b + b) % b; }                        // positiveModulo(double)
    public static int m_14098_(int deg) { int i = deg % 360; if (i >= 180) i -= 360; if (i < -180) i += 360; return i; } // wrapDegrees(int)
    public static float m_14177_(float deg) { float f = deg % 360f; if (f >= 180f) f -= 360f; if (f < -180f) f += 360f; return f; } // wrapDegrees(float)
    public static double m_14175_(double deg) { double d = deg % 360.0; if (d >= 180.0) d -= 360.0; if (d < -180.0) d += 360.0; return d; } // wrapDegrees(double)
    public static float m_14118_(float a, float b) { return m_14177_(b - a); }                           // degreesDifference
    public static float m_14145_(float a, float b) { return Math.abs(m_14118_(a, b)); }                  // degreesDifferenceAbs
    public static float m_14148_(float from, float to, float max) {                                      // rotateIfNecessary
        float d = m_14118_(to, from), c = m_14036_(d, -max, max);
        return from - c;
    }
    public static float m_14121_(float from, float to, float step) { return from < to ? m_14036_(from + step, from, to) : m_14036_(from - step, to, from); } // approach
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }     // lerp(float)
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); } // lerp(double)
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); } // rotLerp
    public static double m_14112_(double v, double lo, double hi) { return (v - lo) / (hi - lo); } // inverseLerp
    public static float m_184631_(float v, float lo, float hi) { return (v - lo) / (hi - lo); }    // inverseLerp(float)
    public static double m_144851_(double v, double fromLo, double fromHi, double toLo, double toHi) { return m_14139_(m_14112_(v, fromLo, fromHi), toLo, toHi); } // map
    public static double m_14085_(double v, double fromLo, double fromHi, double toLo, double toHi) { return m_14139_(m_14008_(m_14112_(v, fromLo, fromHi), 0, 1), toLo, toHi); } // clampedMap
    public static float m_184637_(float v, float fromLo, float fromHi, float toLo, float toHi) { return m_14179_(m_14036_(m_184631_(v, fromLo, fromHi), 0, 1), toLo, toHi); } // clampedMap(float)
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }  // atan2
    public static float m_14207_(float v) { return 1f / (float) Math.sqrt(v); }    // fastInvSqrt
    public static double m_14193_(double v) { return 1.0 / Math.sqrt(v); }         // invSqrt
    public static double m_14205_(double v) { return Math.signum(v); }              // sign
    public static float m_144952_(float v) { return v * v; }                        // square(float)
    public static double m_144952_(double v) { return v * v; }                      // square(double)
    public static int m_144944_(int v) { return v * v; }                            // square(int)
    public static double m_184645_(double x, double y) { return x * x + y * y; }    // lengthSquared
    public static double m_184648_(double x, double y) { return Math.sqrt(x * x + y * y); } // length
    public static boolean m_14033_(float a, float b) { return Math.abs(b - a) < 1.0E-5f; }  // equal(float)
    public static boolean m_14082_(double a, double b) { return Math.abs(b - a) < 1.0E-5; } // equal(double)
    public static int m_14072_(int a, int b, RandomSource r) { return a >= b ? a : r.m_188503_(b - a + 1) + a; }  // nextInt
    public static float m_216283_(RandomSource r, float a, float b) { return a >= b ? a : r.m_188501_() * (b - a) + a; } // nextFloat
    public static double m_216263_(RandomSource r, double a, double b) { return a >= b ? a : r.m_188500_() * (b - a) + a; } // nextDouble
    public static int m_14169_(float r, float g, float b) { return m_14159_(m_14143_(r * 255), m_14143_(g * 255), m_14143_(b * 255)); } // color(float)
    public static int m_14159_(int r, int g, int b) { return (r << 8 | g) << 8 | b; }  // color(int)
    public static java.util.UUID m_216261_(RandomSource r) { return new java.util.UUID(r.m_188505_() & -61441L | 16384L, r.m_188505_() & 0x3FFFFFFFFFFFFFFFL | Long.MIN_VALUE); } // createInsecureUUID
}
