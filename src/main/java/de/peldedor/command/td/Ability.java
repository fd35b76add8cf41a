/*
 * Two active abilities, each with a cooldown, damage and radius. id gives the lower-case constant
 * name, and byId maps it back case-insensitively through valueOf, which throws for an unknown
 * name.
 */
package de.peldedor.command.td;

import java.util.Locale;

/**
 * Aktive Fähigkeiten mit Abklingzeit, Schaden und Radius.
 */
public enum Ability {
    METEOR(60, 3.0, 3.5),
    FROST_WAVE(90, 0.4, 0.0);

    public final int cooldown;
    public final double damage;
    public final double radius;

    Ability(int cooldown, double damage, double radius) {
        this.cooldown = cooldown;
        this.damage = damage;
        this.radius = radius;
    }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    public static Ability byId(String s) { return valueOf(s.toUpperCase(Locale.ROOT)); }
}
