/*
 * Generates maps from three option strings and checks that each plan passes validation. Each team
 * must get playersPerTeam starts. On terrain that water does not separate, every ground vehicle
 * class must be able to cross the map.
 */
package de.peldedor.command.sim.map;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class MapGeneratorTest {

    @ParameterizedTest
    @ValueSource(strings = {"256 seed=7 teams=2", "384 seed=3 teams=4 terrain=city", "256 seed=5 teams=2 terrain=islands"})
    void generatedPlanValidatesWithOneStartPerTeam(String spec) {
        MapOptions o = MapOptions.parse(spec);
        assertNull(o.problem());
        MapPlan plan = MapGenerator.generate(o);
        // The supplier builds the failure list only when the assertion fails.
        assertTrue(plan.metrics.valid, () -> "failures: " + plan.metrics.failures);
        for (int team = 0; team < o.teams; team++) {
            // Effectively final copy of the loop index, for use in the lambda.
            int t = team;
            assertEquals(o.playersPerTeam, plan.starts.stream().filter(s -> s.team() == t).count());
        }
        if (!o.terrain.waterSeparated())
            for (VehicleClass c : VehicleClass.values())
                if (c.ground) assertEquals(Boolean.TRUE, plan.metrics.connected.get(c), c.name());
    }
}
