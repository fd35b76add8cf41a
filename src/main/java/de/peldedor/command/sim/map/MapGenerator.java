package de.peldedor.command.sim.map;

import de.peldedor.command.td.TdMapBuilder;

/**
 * Deterministic map generation entry points. {@link #generate} keeps trying derived seeds until a
 * map validates or the attempt budget runs out, and hands back the best failed candidate with the
 * reasons recorded in its warnings. {@link #attempt} runs exactly one designer pass without
 * validating.
 */
public final class MapGenerator {

	/** Upper bound on derived seeds to try before giving up. */
	public static final int MAX_ATTEMPTS = 8;

	private MapGenerator() {}

	/**
	 * Generates a map for the options, retrying seeds derived from the requested one until a
	 * candidate validates or the attempt budget runs out.
	 *
	 * @throws IllegalArgumentException if the options describe an impossible map
	 * @throws IllegalStateException if no candidate could be built at all
	 */
	public static MapPlan generate(MapOptions o) {
		String problem = o.problem();
		if (problem != null) throw new IllegalArgumentException(problem);
		// Tower-defense maps skip validation, retries and timing.
		if (o.td) return TdMapBuilder.build(o);
		long t0 = System.nanoTime();
		MapPlan best = null;
		for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
			// The first attempt uses the requested seed verbatim, so a seed that validates
			// reproduces exactly. Later seeds are mixed from the seed and the attempt number.
			long seed = attempt == 0 ? o.seed
					: Rng.mix(o.seed * 0x9E3779B97F4A7C15L + attempt);
			MapPlan p;
			try {
				p = new Designer(o, seed, attempt).build();
			} catch (IllegalStateException e) {
				// A throwing build is skipped. Its exception only propagates on the last attempt,
				// and only when no earlier candidate exists.
				if (best != null || attempt != MAX_ATTEMPTS - 1) continue; // a candidate may validate
				throw e;
			}
			if (p.metrics.valid) {
				best = p;
				break;
			}
			// The candidate with the fewest failures is kept; on a tie the earlier attempt wins.
			if (best == null || p.metrics.failures.size() < best.metrics.failures.size()) {
				best = p;
			}
		}
		if (best == null) throw new IllegalStateException("no map could be generated");
		// Surface validation failures on the plan itself so callers can report them.
		if (!best.metrics.valid) best.warnings.addAll(best.metrics.failures);
		// The time covers all attempts, including ones that threw.
		best.metrics.generateMillis = (System.nanoTime() - t0) / 1_000_000L;
		return best;
	}

	/** Runs one designer pass for an explicit seed, without validating or retrying. */
	public static MapPlan attempt(MapOptions o, long seed) {
		// On the tower-defense path the map is built from the options alone, and the seed argument
		// is not used.
		if (o.td) return TdMapBuilder.build(o);
		return new Designer(o, seed, 0).build();
	}
}
