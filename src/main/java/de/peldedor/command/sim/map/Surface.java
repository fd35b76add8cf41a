/*
 * Lists the ground types of a map cell; of maps a stored number back to a constant.
 */
package de.peldedor.command.sim.map;

/**
 * Logische Oberflaeche eines Kartenfeldes.
 */
public enum Surface {
    GRASS, DIRT, COARSE, PODZOL, SAND, GRAVEL, SNOW, MUD, MOSS, ROCK,
    CLIFF, ASH, PATH, ROAD, PLAZA, FARMLAND, SHORE, RIVERBED, MOUNTAIN, LUSH;

    private static final Surface[] V = values();

    public static Surface of(int ordinal) {
        // Only the low 8 bits are used.
        return V[ordinal & 0xFF];
    }
}
