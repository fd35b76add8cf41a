// Stand-in for Minecraft 1.20.1's net.minecraft.world.scores.Scoreboard: teams only (written from the mod's calls).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds teams only, without the objectives, scores and change callbacks such as onTeamAdded of
 * Minecraft's Scoreboard.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam m_83489_(String name) { return teams.get(name); }                  // getPlayerTeam
    public PlayerTeam m_83492_(String name) {                                             // addPlayerTeam
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(this, name);
        teams.put(name, t);
        return t;
    }
    public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); }      // getPlayersTeam
    public boolean m_6546_(String player, PlayerTeam t) {                                 // addPlayerToTeam
        PlayerTeam old = m_83500_(player);
        if (old != null) m_6519_(player, old);
        teamsByPlayer.put(player, t);
        return t.m_6809_().add(player);
    }
    public void m_6519_(String player, PlayerTeam t) {                                    // removePlayerFromTeam
        if (m_83500_(player) != t) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + t.m_5758_() + "'.");
        teamsByPlayer.remove(player);
        t.m_6809_().remove(player);
    }
}
