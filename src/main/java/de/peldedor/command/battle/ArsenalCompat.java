/*
 * Connects to the optional rkdarsenal mod at runtime through reflection: when that mod is loaded,
 * init registers a proxy team resolver and a predicate marking the arena dimension. The proxy
 * answers areAllies through allies, which reads teams from the current battle.
 */
package de.peldedor.command.battle;

import de.peldedor.command.RkdCommand;
import de.peldedor.command.arena.Parcels;

import java.lang.reflect.Proxy;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

/** Optional glue to [RKD] Arsenal: if present, registers a team resolver for battles and
 *  the arena dimension. Reflection on purpose, no compile dependency. */
public final class ArsenalCompat {

    /**
     * Set before the reflective calls, so init attempts the hook at most once even when those
     * calls fail.
     */
    private static boolean done;

    private ArsenalCompat() {}

    public static void init() {
        if (done || !ModList.get().isLoaded("rkdarsenal")) return;
        done = true;
        try {
            Class<?> api = Class.forName("de.peldedor.arsenal.api.ArsenalApi");
            Class<?> resolver = Class.forName("de.peldedor.arsenal.api.TeamResolver");
            Object proxy = Proxy.newProxyInstance(resolver.getClassLoader(),
                    new Class[]{resolver}, (self, m, a) -> switch (m.getName()) {
                        case "areAllies" -> allies((Entity) a[0], (Entity) a[1]);
                        // equals and hashCode work by proxy identity, keeping the proxy usable as
                        // a map key or in comparisons on the other side.
                        case "equals" -> self == a[0];
                        case "hashCode" -> System.identityHashCode(self);
                        case "toString" -> "rkdcommand battle team resolver";
                        default -> null;
                    });
            api.getMethod("registerTeamResolver", resolver).invoke(null, proxy);
            // Only the dimension key is compared; the position is ignored.
            BiPredicate<Level, BlockPos> arena = (level, pos) -> level.m_46472_() == Parcels.ARENA;
            api.getMethod("registerArena", BiPredicate.class).invoke(null, arena);
            RkdCommand.LOGGER.info("[RKD] Command: battle teams registered with [RKD] Arsenal");
        } catch (ReflectiveOperationException | LinkageError e) {
            RkdCommand.LOGGER.warn("[RKD] Command: could not hook into [RKD] Arsenal ({})", e.toString());
        }
    }

    public static Boolean allies(Entity a, Entity b) {
        Battle bt = BattleManager.current();
        // null means no answer: no battle running, a null entity, or, below, an entity with a
        // negative team.
        if (bt == null || a == null || b == null) return null;
        int ta = bt.teamOf(a);
        int tb = bt.teamOf(b);
        if (ta < 0 || tb < 0) return null;
        // Example: teams 1 and 1 give true, teams 0 and 1 give false.
        return ta == tb;
    }
}
