package de.peldedor.command.td;

import java.util.Arrays;

/**
 * Dijkstra von allen Ausgangs-Kacheln zugleich = exaktes Distanzfeld
 * (gerade Schritte kosten 10, diagonale 14); jede Kachel zeigt auf den
 * 8-Nachbarn mit der kleinsten Distanz. Bei gleichwertigen Nachbarn gewinnt
 * der zuerst geprüfte, gerade Nachbarn also vor diagonalen.
 */
public final class FlowField {
    /**
     * INF is 2^30 - 1, so adding a step cost of 14 still fits in an int.
     */
    public static final int INF = 1073741823;

    /** Erst die vier geraden, dann die vier diagonalen Nachbarn. */
    private static final int[] DX = {1, -1, 0, 0, 1, 1, -1, -1};
    /**
     * The k < 4 checks below rely on straight moves occupying indices 0 to 3.
     */
    private static final int[] DY = {0, 0, 1, -1, 1, -1, 1, -1};

    public final int w;
    public final int h;
    public final int[] dist;
    /** Flacher Index der nächsten Kachel Richtung Ausgang, -1 am Ausgang/auf Unerreichbarem. */
    public final int[] next;
    /** Grid-Version, für die dieses Feld gilt. */
    public int gridVersion = -1;

    private long[] heap;
    private int heapSize;

    public FlowField(int w, int h) {
        this.w = w;
        this.h = h;
        this.dist = new int[w * h];
        this.next = new int[w * h];
        this.heap = new long[w * h * 2 + 16];
    }

    /**
     * Exits that are not walkable are never seeded. If none are walkable, every tile stays INF and
     * next stays -1.
     */
    public void compute(TdGrid g) {
        Arrays.fill(dist, INF);
        Arrays.fill(next, -1);
        heapSize = 0;

        for (int e : g.exits) {
            if (g.walkable(e)) {
                dist[e] = 0;
                push(e, 0);
            }
        }

        while (heapSize > 0) {
            long top = pop();
            // Each entry holds the distance in the high 32 bits and the tile in the low 32 bits.
            // Ordering by the long therefore orders by distance, then by tile.
            int c = (int) (top & 0xFFFFFFFFL);
            int d = (int) (top >>> 32);
            // A stale entry superseded by a shorter distance is skipped instead of being removed
            // from the heap.
            if (d != dist[c]) continue;
            int x = c % w;
            int y = c / w;
            for (int k = 0; k < 8; k++) {
                int nx = x + DX[k];
                int ny = y + DY[k];
                if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
                int n = ny * w + nx;
                if (!g.walkable(n)) continue;
                // Diagonal nur, wenn beide angrenzenden Kacheln begehbar sind
                if (k >= 4 && (!g.walkable(y * w + nx) || !g.walkable(ny * w + x))) continue;
                int nd = d + (k < 4 ? 10 : 14);
                if (nd < dist[n]) {
                    dist[n] = nd;
                    push(n, nd);
                }
            }
        }

        // Nächster-Schritt-Zeiger: bester Nachbar nach Distanz plus Schrittkosten
        // (diagonal nur, wenn kein Eck geblockt ist).
        for (int c = 0; c < w * h; c++) {
            // Exit tiles and unreachable tiles keep next = -1, and this ends path().
            if (dist[c] == INF || dist[c] == 0) {
                continue; // 0 = Ausgangs-Kachel
            }
            int x = c % w;
            int y = c / w;
            int best = -1;
            int bestV = INF;
            for (int k = 0; k < 8; k++) {
                int nx = x + DX[k];
                int ny = y + DY[k];
                if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
                int n = ny * w + nx;
                if (dist[n] == INF || !g.walkable(n)) continue;
                if (k >= 4 && (!g.walkable(y * w + nx) || !g.walkable(ny * w + x))) continue;
                int v = dist[n] + (k < 4 ? 10 : 14);
                // The strict comparison keeps the first tie, so straight neighbours win over
                // diagonal ones.
                if (v < bestV) {
                    bestV = v;
                    best = n;
                }
            }
            next[c] = best;
        }

        // Records which grid version this field was computed from.
        this.gridVersion = g.version;
    }

    /** Pfad (flache Kachel-Indizes) von start bis zum Ausgang; leer bei unerreichbar. */
    public int[] path(int start) {
        // The path includes both start and the exit tile. The guard caps it at w*h steps even if
        // next pointers form a loop.
        if (start < 0 || dist[start] == INF) return new int[0];
        int[] out = new int[64];
        int n = 0;
        int c = start;
        int guard = w * h;
        while (c >= 0 && guard-- > 0) {
            if (n == out.length) out = Arrays.copyOf(out, n * 2);
            out[n++] = c;
            c = next[c];
        }
        return Arrays.copyOf(out, n);
    }

    /** Distanz der nächsten von mehreren Basis-Zellen, INF wenn alle eingemauert. */
    public int best(int[] cells) {
        // Returns INF for an empty array.
        int b = INF;
        for (int c : cells) b = Math.min(b, dist[c]);
        return b;
    }

    /** Die erreichbare Basis-Zelle mit der kleinsten Distanz, -1 wenn keine. */
    public int bestCell(int[] cells) {
        int b = INF;
        int bc = -1;
        for (int c : cells) {
            // The strict comparison keeps the first of equally distant cells.
            if (dist[c] < b) {
                b = dist[c];
                bc = c;
            }
        }
        return bc;
    }

    private void push(int c, int d) {
        // Grows the heap when full, since stale duplicates can push it past the initial size.
        if (heapSize == heap.length) heap = Arrays.copyOf(heap, heap.length * 2);
        long v = ((long) d << 32) | (c & 0xFFFFFFFFL);
        int i = heapSize++;
        while (i > 0) {
            int p = (i - 1) >> 1;
            if (heap[p] <= v) break;
            heap[i] = heap[p];
            i = p;
        }
        heap[i] = v;
    }

    private long pop() {
        // Callers must ensure the heap is not empty. The last element is sifted down from the
        // root.
        long top = heap[0];
        long last = heap[--heapSize];
        int i = 0;
        while (true) {
            int l = 2 * i + 1;
            if (l >= heapSize) break;
            int r = l + 1;
            int m = (r < heapSize && heap[r] < heap[l]) ? r : l;
            if (heap[m] >= last) break;
            heap[i] = heap[m];
            i = m;
        }
        if (heapSize > 0) heap[i] = last;
        return top;
    }
}
