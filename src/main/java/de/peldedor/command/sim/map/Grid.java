package de.peldedor.command.sim.map;

import java.util.Arrays;

/**
 * Small grid helpers: connected components, seeded chamfer distance, and sliding min/max windows.
 */
public final class Grid {

	private Grid() {}

	/** Cell predicate and its "belongs to the same component" check. */
	public interface CellPredicate { boolean test(int idx); }
	public interface SamePredicate { boolean same(int c, int n); }

	/**
	 * Flood-fills 4-connected components. `in` says a cell is in scope; `same` may refine which
	 * in-scope neighbours join the component.
	 * Returns per-cell component id, -1 out of scope; fills `countOut[0]` with the number of components.
	 */
	public static int[] label(int w, int h, CellPredicate in, SamePredicate same, int[] countOut) {
		int n = w * h;
		int[] lab = new int[n];
		Arrays.fill(lab, -1);
		// n slots are enough because a cell is labelled when pushed and is never pushed twice.
		int[] stack = new int[n];
		int next = 0;
		for (int s = 0; s < n; s++) {
			if (lab[s] >= 0 || !in.test(s)) continue;
			int sp = 0;
			stack[sp++] = s;
			lab[s] = next;
			while (sp > 0) {
				int c = stack[--sp];
				// Cells are indexed z*w+x, matching the column arrays.
				int x = c % w, z = c / w;
				if (x > 0) sp = push(c - 1, c, lab, stack, sp, next, in, same);
				if (x < w - 1) sp = push(c + 1, c, lab, stack, sp, next, in, same);
				if (z > 0) sp = push(c - w, c, lab, stack, sp, next, in, same);
				if (z < h - 1) sp = push(c + w, c, lab, stack, sp, next, in, same);
			}
			next++;
		}
		if (countOut != null) countOut[0] = next;
		return lab;
	}

	private static int push(int j, int c, int[] lab, int[] stack, int sp, int id, CellPredicate in, SamePredicate same) {
		// Labelling at push time, not at pop time, keeps a cell from entering the stack twice.
		// `same` is always asked as (current cell, neighbour).
		if (lab[j] < 0 && in.test(j) && same.same(c, j)) { lab[j] = id; stack[sp++] = j; }
		return sp;
	}

	/** Component sizes for the labeling returned by {@link #label}. */
	public static int[] sizes(int[] lab, int count) {
		int[] s = new int[count];
		// Out-of-scope cells (-1) are skipped. count must be the value label wrote to countOut[0].
		for (int l : lab) if (l >= 0) s[l]++;
		return s;
	}

	/**
	 * Seeded distance (chamfer 3-4) from all cells where `seed` is true; cells no pass reaches keep
	 * a large sentinel value.
	 */
	public static int[] distance(int w, int h, CellPredicate seed) {
		int n = w * h;
		// This value is small enough that adding the largest step (4) never overflows int. With no
		// seed at all, every cell keeps it.
		int INF = 536870911;
		int[] d = new int[n];
		for (int i = 0; i < n; i++) d[i] = seed.test(i) ? 0 : INF;
		// The forward pass pulls from the left and upper neighbours, and the backward pass from
		// the right and lower ones. Both passes are needed. Straight steps cost 3 and diagonals 4,
		// so a cell two steps right of a seed ends at 6 and a diagonal neighbour at 4.
		for (int z = 0; z < h; z++)
			for (int x = 0; x < w; x++) {
				int i = z * w + x, v = d[i];
				// Seeds stay at 0; skipping them saves the neighbour checks.
				if (v == 0) continue;
				if (x > 0) v = Math.min(v, d[i - 1] + 3);
				if (z > 0) { v = Math.min(v, d[i - w] + 3);
					if (x > 0) v = Math.min(v, d[i - w - 1] + 4);
					if (x < w - 1) v = Math.min(v, d[i - w + 1] + 4); }
				d[i] = v;
			}
		for (int z = h - 1; z >= 0; z--)
			for (int x = w - 1; x >= 0; x--) {
				int i = z * w + x, v = d[i];
				if (v == 0) continue;
				if (x < w - 1) v = Math.min(v, d[i + 1] + 3);
				if (z < h - 1) { v = Math.min(v, d[i + w] + 3);
					if (x < w - 1) v = Math.min(v, d[i + w + 1] + 4);
					if (x > 0) v = Math.min(v, d[i + w - 1] + 4); }
				d[i] = v;
			}
		return d;
	}

	/** Sliding 2-D maximum over a (2r+1)² window, separable passes. */
	public static int[] windowMax(int w, int h, int[] v, int r) { return window(w, h, v, r, true); }
	/** Sliding 2-D minimum over a (2r+1)² window. */
	public static int[] windowMin(int w, int h, int[] v, int r) { return window(w, h, v, r, false); }

	private static int[] window(int w, int h, int[] v, int r, boolean max) {
		// The input is copied even here, so callers may always modify the result without touching
		// v.
		if (r <= 0) return v.clone();
		// The horizontal pass writes tmp, and the vertical pass reads tmp. Max of maxes over a row
		// and then a column equals the max over the square. Windows are clipped at the grid edges.
		int[] tmp = new int[w * h], out = new int[w * h];
		for (int z = 0; z < h; z++)
			for (int x = 0; x < w; x++) {
				int best = max ? Integer.MIN_VALUE : Integer.MAX_VALUE;
				for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++) {
					int q = v[z * w + k];
					best = max ? Math.max(best, q) : Math.min(best, q);
				}
				tmp[z * w + x] = best;
			}
		for (int z = 0; z < h; z++)
			for (int x = 0; x < w; x++) {
				int best = max ? Integer.MIN_VALUE : Integer.MAX_VALUE;
				for (int k = Math.max(0, z - r); k <= Math.min(h - 1, z + r); k++) {
					int q = tmp[k * w + x];
					best = max ? Math.max(best, q) : Math.min(best, q);
				}
				out[z * w + x] = best;
			}
		return out;
	}
}
