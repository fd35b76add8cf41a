package de.peldedor.command.arena;

import de.peldedor.command.sim.map.MapGenerator;
import de.peldedor.command.sim.map.MapOptions;
import de.peldedor.command.sim.map.MapPlan;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The generated plans of the parcels, keyed by slot. Plans are regenerated in memory
 *  when only the options are known. */
public final class ParcelPlans {

    private static final Map<Integer, MapPlan> PLANS = new ConcurrentHashMap<>();
    /**
     * This map can hold an entry without a plan (see remember), so it outlives PLANS entries and
     * is the source for regeneration.
     */
    private static final Map<Integer, String> OPTIONS = new ConcurrentHashMap<>();

    private ParcelPlans() {}

    public static synchronized void put(int parcel, MapPlan plan) {
        PLANS.put(parcel, plan);
        // The encoded options are kept alongside the plan, so get() can rebuild the plan if the
        // cached one is removed from PLANS.
        OPTIONS.put(parcel, plan.options.encode());
    }

    /** Remembers the encoded options so the plan can be regenerated on demand. Does not regenerate. */
    public static void remember(int parcel, String options) {
        OPTIONS.put(parcel, options);
    }

    public static synchronized void remove(int parcel) {
        PLANS.remove(parcel);
        OPTIONS.remove(parcel);
    }

    public static synchronized void clear() {
        PLANS.clear();
        OPTIONS.clear();
    }

    /** The plan of a parcel, regenerated from the remembered options if it is not cached. */
    public static MapPlan get(int parcel) {
        MapPlan p = PLANS.get(parcel);
        if (p != null) return p;
        String opt = OPTIONS.get(parcel);
        // Without remembered options there is nothing to regenerate from, so callers must handle
        // null.
        if (opt == null) return null;
        // One class-wide lock serializes all regeneration, so a parcel is generated at most once.
        // Other parcels wait behind it.
        synchronized (ParcelPlans.class) {
            p = PLANS.get(parcel);
            if (p == null) {
                opt = OPTIONS.get(parcel);
                if (opt == null) return null;
                p = MapGenerator.generate(MapOptions.parse(opt));
                PLANS.put(parcel, p);
            }
            return p;
        }
    }

    /** The cached plan only, without regeneration. */
    public static MapPlan peek(int parcel) {
        // This never generates, so it can return null where get() would build a plan.
        return PLANS.get(parcel);
    }
}
