// Stand-in for Minecraft 1.20.1's net.minecraft.world.scores.PlayerTeam (written from the mod's calls).
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A named team with display name, colour, prefix/suffix and members. */
public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName, prefix = Component.m_237119_(), suffix = Component.m_237119_();
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(Scoreboard sb, String name) { this.scoreboard = sb; this.name = name; this.displayName = Component.m_237113_(name); }

    @Override public String m_5758_() { return name; }
    /**
     * These setters only store the value. In Minecraft, setDisplayName and setColor also tell the
     * owning scoreboard that the team changed.
     */
    public void m_83353_(Component c) { displayName = c; }                  // setDisplayName
    @Override public ChatFormatting m_7414_() { return color; }
    public void m_83351_(ChatFormatting c) { color = c; }                   // setColor
    @Override public Collection<String> m_6809_() { return players; }

    /** getFormattedName: prefix + name in the team colour + suffix. */
    public MutableComponent m_6870_(Component name) {
        MutableComponent c = Component.m_237119_().m_7220_(prefix).m_7220_(name).m_7220_(suffix);
        if (color != ChatFormatting.RESET) c.m_130940_(color);
        return c;
    }
    public static MutableComponent m_83348_(Team t, Component name) {     // formatNameForTeam
        return t instanceof PlayerTeam p ? p.m_6870_(name) : name.m_6881_();
    }
}
