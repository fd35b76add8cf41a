// Stand-in for Minecraft 1.20.1's net.minecraft.world.scores.Team (written from the mod's calls).
package net.minecraft.world.scores;

import java.util.Collection;
import net.minecraft.ChatFormatting;

public abstract class Team {
    public abstract String m_5758_();                    // getName
    public abstract ChatFormatting m_7414_();            // getColor
    public abstract Collection<String> m_6809_();        // getPlayers
    public boolean m_83536_(Team other) { return other != null && this == other; } // isAlliedTo
}
