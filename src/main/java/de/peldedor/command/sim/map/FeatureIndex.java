package de.peldedor.command.sim.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chunk-accelerated lookup from a world position to the features covering it. Every feature is
 * registered against the 16-block chunks its bounding box touches. Features in a chunk come back
 * in ascending layer order.
 */
public final class FeatureIndex {

	private final List<Feature> features;
	private final Map<Long, int[]> byChunk = new HashMap<>();

	/**
	 * Chunk lists hold indices into plan.features, so features added to the plan after this
	 * constructor runs are never indexed.
	 */
	FeatureIndex(MapPlan plan) {
		this.features = plan.features;
		// Sort once so each chunk list comes out already ordered by layer (ties: stable id order).
		Integer[] order = new Integer[features.size()];
		for (int i = 0; i < order.length; i++) order[i] = i;
		Arrays.sort(order, (a, b) -> {
			int c = Integer.compare(features.get(a).layer, features.get(b).layer);
			return c != 0 ? c : Integer.compare(a, b);
		});
		Map<Long, List<Integer>> tmp = new HashMap<>();
		for (int i : order) {
			Feature f = features.get(i);
			// floorDiv keeps negative coordinates in the right chunk. For example, x = -1 maps to
			// chunk -1, while plain division would give 0.
			for (int cz = Math.floorDiv(f.minZ, 16); cz <= Math.floorDiv(f.maxZ, 16); cz++)
				for (int cx = Math.floorDiv(f.minX, 16); cx <= Math.floorDiv(f.maxX, 16); cx++)
					tmp.computeIfAbsent(key(cx, cz), k -> new ArrayList<>()).add(i);
		}
		// Each chunk's ids are in layer order because they were appended while iterating the
		// sorted order.
		tmp.forEach((k, v) -> byChunk.put(k, v.stream().mapToInt(Integer::intValue).toArray()));
	}

	/**
	 * cx fills the high 32 bits and cz the low 32 bits. The mask stops a negative cz from
	 * sign-extending over cx; for example, (-1, -1) packs to all ones.
	 */
	private static long key(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL); }

	/** Layer-ordered features registered for the chunk of (x, z). Empty when nothing is there. */
	public List<Feature> at(int x0, int z0) {
		// The lookup is by chunk only. A returned feature's bounding box touches this chunk but
		// need not contain (x0, z0).
		int[] ids = byChunk.get(key(Math.floorDiv(x0, 16), Math.floorDiv(z0, 16)));
		if (ids == null) return List.of();
		List<Feature> out = new ArrayList<>(ids.length);
		for (int i : ids) out.add(features.get(i));
		return out;
	}
}
