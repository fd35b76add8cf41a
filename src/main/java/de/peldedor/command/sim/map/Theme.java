package de.peldedor.command.sim.map;

import java.util.Locale;

/**
 * The broad <b>biome</b> of a map, orthogonal to the {@link Terrain family}.
 * {@link Terrain#defaultTheme} is the biome a family carries when the setup does not say otherwise.
 */
public enum Theme {

    TEMPERATE,
    ARID,
    FROZEN,
    VOLCANIC,
    ALIEN;

    /** Lower-case identifier, e.g. {@code "volcanic"}. */
    public String id() {
        // Locale.ROOT keeps the id independent of the default locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Whether the low floors fill with lava rather than water. */
    public boolean lava() {
        // Only VOLCANIC floors fill with lava.
        return this == VOLCANIC;
    }
}
