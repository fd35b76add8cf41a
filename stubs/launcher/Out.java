// Part of the launcher (stands in for the game's screen): prints what reaches the player.
package launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Out {
    /** Every line printed, in order (the tests read it). */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    private Out() {}

    public static void print(String line) {
        LOG.add(line);
        System.out.println(line);
        System.out.flush();
    }
}
