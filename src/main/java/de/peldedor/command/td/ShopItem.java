package de.peldedor.command.td;

import java.util.Locale;

/**
 * Handelbare Gegenstände. Basispreise wachsen mit der Wellennummer.
 */
public enum ShopItem {
    // Kristalle
    CRYSTAL_DAMAGE(Type.CRYSTAL, 120, 0.15, "minecraft:redstone"),
    CRYSTAL_RANGE(Type.CRYSTAL, 100, 0.10, "minecraft:lapis_lazuli"),
    CRYSTAL_SPEED(Type.CRYSTAL, 120, 0.12, "minecraft:glowstone_dust"),
    // Module
    MODULE_FIRE(Type.MODULE, 180, 0.20, "minecraft:blaze_powder"),
    MODULE_FROST(Type.MODULE, 160, 0.20, "minecraft:snowball"),
    MODULE_POISON(Type.MODULE, 180, 0.30, "minecraft:fermented_spider_eye"),
    MODULE_CHAIN(Type.MODULE, 220, 0.50, "minecraft:copper_ingot"),
    // Verbrauchsgüter
    SCROLL_METEOR(Type.CONSUMABLE, 150, 3.0, "minecraft:fire_charge"),
    SCROLL_FROST(Type.CONSUMABLE, 130, 0.40, "minecraft:packed_ice"),
    EXTRA_LIFE(Type.CONSUMABLE, 90, 1.0, "minecraft:golden_apple"),
    GOLD_BOOST(Type.CONSUMABLE, 120, 0.25, "minecraft:gold_nugget"),
    OVERDRIVE(Type.CONSUMABLE, 200, 1.0, "minecraft:sugar");

    public enum Type { CRYSTAL, MODULE, CONSUMABLE }

    public final Type type;
    public final int base;
    /** Stärke des Gegenstands (Bedeutung je nach Typ). */
    public final double value;
    /**
     * A namespaced item id string.
     */
    public final String icon;

    ShopItem(Type type, int base, double value, String icon) {
        this.type = type;
        this.base = base;
        this.value = value;
        this.icon = icon;
    }

    /** Preis zur jeweiligen Wellennummer — in 5er-Schritten. */
    public int price(int wave) {
        // Negative waves count as 0. CRYSTAL_DAMAGE at wave 10 costs 120 * 1.6 = 192, which
        // becomes 190.
        return (int) (Math.round(base * (1 + 0.06 * Math.max(0, wave)) / 5.0) * 5L);
    }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    /**
     * Unknown names throw IllegalArgumentException.
     */
    public static ShopItem byId(String s) { return valueOf(s.toUpperCase(Locale.ROOT)); }

    /** Anzahl Modul-Sockel zur Stufe: ein Sockel je zwei Stufen, der erste ab Stufe 1. */
    public static int sockets(int level) { return (level + 1) / 2; }
}
