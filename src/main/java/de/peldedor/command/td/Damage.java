package de.peldedor.command.td;

import java.util.Locale;

/**
 * Die Angriffs-/Rüstungs-Matrix.
 */
public final class Damage {

    /**
     * The enum order is the row and column order of TABLE. Reordering or adding constants requires
     * matching table changes.
     */
    public enum Attack { NORMAL, PIERCE, SIEGE, MAGIC, CHAOS }

    public enum Armor { LIGHT, MEDIUM, HEAVY, FORTIFIED, UNARMORED, HERO, DIVINE }

    /** [Attack][Armor] → Multiplikator. */
    private static final double[][] TABLE = {
            // LIGHT  MED   HEAVY FORT  UNARM HERO  DIVINE
            {1.00, 1.50, 1.00, 0.70, 1.00, 1.00, 0.05},   // NORMAL
            {2.00, 0.75, 0.90, 0.35, 1.50, 0.50, 0.05},   // PIERCE
            {1.00, 0.50, 1.00, 1.50, 1.50, 0.50, 0.05},   // SIEGE
            {1.25, 0.75, 2.00, 0.35, 1.00, 0.50, 0.05},   // MAGIC
            {1.00, 1.00, 1.00, 1.00, 1.00, 1.00, 1.00}    // CHAOS
    };

    private Damage() {}

    public static double factor(Attack a, Armor r) { return TABLE[a.ordinal()][r.ordinal()]; }

    /**
     * Rüstungswert → Schadensmultiplikator: positive Rüstung reduziert mit
     * abnehmendem Ertrag, negative Rüstung erhöht den Schaden bis höchstens
     * auf das Doppelte.
     */
    public static double armorFactor(double armor) {
        // Armor 10 gives 1 - 0.6/1.6 = 0.625. Both branches give 1 at armor 0.
        if (armor >= 0) return 1 - (0.06 * armor) / (1 + 0.06 * armor);
        // Armor -5 gives 2 - 0.94^5 ≈ 1.27, and the factor approaches 2 as armor falls.
        return 2 - Math.pow(0.94, -armor);
    }

    /**
     * @param raw    Rohschaden des Angriffs
     * @param immune Ziel ist magie-immun: Magie richtet keinen Schaden an
     */
    public static double apply(double raw, Attack a, Armor r, double armorValue, boolean immune) {
        // Immunity is checked first. CHAOS skips both the matrix and armorFactor.
        if (immune && a == Attack.MAGIC) return 0; // Magie prallt ab
        if (a == Attack.CHAOS) return raw;          // ignoriert Rüstung
        return raw * factor(a, r) * armorFactor(armorValue);
    }

    public static Attack attack(String s) { return Attack.valueOf(s.toUpperCase(Locale.ROOT)); }

    public static Armor armor(String s) { return Armor.valueOf(s.toUpperCase(Locale.ROOT)); }
}
