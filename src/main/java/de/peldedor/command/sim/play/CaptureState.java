package de.peldedor.command.sim.play;

/**
 * Eroberungszustand eines Punkts: ist genau ein Team anwesend, baut es Kontrolle auf;
 * sind mehrere Teams da, ist der Punkt umkämpft und nichts ändert sich. Ein fremdes
 * haltendes Team muss erst auf 0 gedrückt werden.
 */
public final class CaptureState {
    public static final int NEUTRAL = -1;

    private int owner = NEUTRAL;
    private int holder = NEUTRAL;
    private double control; // 0..1, Fortschritt des haltenden Teams
    private boolean contested;

    public int owner() { return owner; }
    public int holder() { return holder; }
    public double control() { return control; }
    public boolean contested() { return contested; }

    public record Change(int before, int after) {
        public boolean changed() { return before != after; }
    }

    /** Ein Tick-Schritt. @param presence Anwesende je Team am Punkt. */
    public Change step(int[] presence, double rate) {
        int before = owner;
        int team = -1;
        int teams = 0;
        double weight = 0;
        // When only one team is present, team and weight end up as that team's index and head
        // count.
        for (int t = 0; t < presence.length; t++) if (presence[t] > 0) { teams++; team = t; weight = presence[t]; }

        // Set before the early return, so the flag stays current even when nothing else changes.
        this.contested = teams > 1;
        if (teams != 1) return new Change(before, owner); // kein Team oder umkämpft
        // More people speed capture up to four. With rate 0.05 and 6 present, delta is 0.2.
        double delta = rate * Math.min(4, weight);        // Überzahl beschleunigt, gedeckelt

        if (holder == team || holder == NEUTRAL) {
            holder = team;
            control = Math.min(1, control + delta);
            // Ownership changes only at full control.
            if (control >= 1 && owner != team) owner = team;
        } else {
            // Delta beyond zero is lost, so the new holder starts from 0 on the next tick.
            control -= delta;
            if (control <= 0) {
                control = 0;
                holder = team;
                // The old owner drops to neutral, and the new team must still fill control to 1.
                if (owner != NEUTRAL && owner != team) owner = NEUTRAL; // Besitz geht verloren
            }
        }
        return new Change(before, owner);
    }

    /** Setzt den Besitzer unmittelbar. */
    public void set(int team) {
        owner = team;
        holder = team;
        control = team == NEUTRAL ? 0 : 1;
        contested = false;
    }

    /**
     * The contested flag is left untouched.
     */
    public void restore(int owner, int holder, double control) {
        this.owner = owner;
        this.holder = holder;
        this.control = control;
    }
}
