/*
 * Checks the parcel grid arithmetic: slots map back from both corners and from a centred map, and
 * positions outside the grid give -1.
 */
package de.peldedor.command.arena;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ParcelsTest {

    @Test
    void everySlotMapsBackFromItsCornersAndItsCentredMap() {
        // Samples the first slot, the row ends 63 and 64, slot 2080 that holds (0, 0), and the
        // last slot 4095.
        for (int p : new int[]{0, 63, 64, 2080, 4095}) {
            int x = Parcels.originX(p), z = Parcels.originZ(p);
            assertEquals(p, Parcels.at(x, z));
            assertEquals(p, Parcels.at(x + Parcels.SIZE - 1, z + Parcels.SIZE - 1));
            int mx = Parcels.mapX(p, 1000), mz = Parcels.mapZ(p, 1000);
            assertEquals(x + 512, mx);            // (2048 - 1000) / 2 = 524, down to the chunk: 512
            assertEquals(0, Math.floorMod(mz, 16));
            assertEquals(p, Parcels.at(mx + 999, mz + 999));
        }
        assertEquals(-65536, Parcels.originX(0));
        assertEquals(2080, Parcels.at(0, 0));
        assertEquals(2079, Parcels.at(-1, 0));      // negative coordinates belong to the lower slot
    }

    @Test
    void outsideTheGridIsNoSlot() {
        // One block below the lowest x, and z = 65536 one past the highest, both give -1, while
        // (65535, 65535) is still the last slot.
        assertEquals(-1, Parcels.at(-65537, 0));
        assertEquals(-1, Parcels.at(0, 65536));
        assertEquals(4095, Parcels.at(65535, 65535));
    }
}
