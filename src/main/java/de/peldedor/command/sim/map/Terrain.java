package de.peldedor.command.sim.map;

import java.util.Locale;

/**
 * The broad world <b>family</b>: the shape of the landscape. Materials are chosen by
 * {@link Theme}; {@link #defaultTheme} and {@link #defaultTiers} are the values used when the setup
 * does not say otherwise.
 */
public enum Terrain {

    /**
     * Arguments are the default theme and the default number of height tiers.
     */
    CONTINENTAL(Theme.TEMPERATE, 3),
    ISLANDS(Theme.TEMPERATE, 3),
    HIGHLANDS(Theme.TEMPERATE, 5),
    CANYON(Theme.ARID, 4),
    DESERT(Theme.ARID, 3),
    SNOW(Theme.FROZEN, 3),
    JUNGLE(Theme.TEMPERATE, 3),
    SWAMP(Theme.TEMPERATE, 2),
    SKYWORLD(Theme.TEMPERATE, 4),
    CITY(Theme.TEMPERATE, 2),
    VILLAGES(Theme.TEMPERATE, 3),
    MIXED(Theme.TEMPERATE, 3);

    public final Theme defaultTheme;
    /** Default number of height tiers. */
    public final int defaultTiers;

    Terrain(Theme defaultTheme, int defaultTiers) {
        this.defaultTheme = defaultTheme;
        this.defaultTiers = defaultTiers;
    }

    /** Whether the land masses are separated by water. */
    public boolean waterSeparated() {
        // Only ISLANDS reports water separation.
        return this == ISLANDS;
    }

    /** Lower-case identifier, e.g. {@code "snow"}. */
    public String id() {
        // Locale.ROOT keeps ids stable under locales with special case rules, such as Turkish
        // dotted and dotless i.
        return name().toLowerCase(Locale.ROOT);
    }
}
