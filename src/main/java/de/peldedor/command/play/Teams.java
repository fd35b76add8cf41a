package de.peldedor.command.play;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Team lookup without an extra team system: a player in the scoreboard team "rkd{n}"
 * counts as team n (0..7); otherwise the fallback via chat color. Pure overlay —
 * anything already in the vanilla scoreboard gets recognized, joining later is optional.
 */
public final class Teams {
    private Teams() {}

    /**
     * DYES and CHAT are both indexed by team 0..7 and must stay aligned and at length 8.
     */
    public static final DyeColor[] DYES = {DyeColor.RED, DyeColor.BLUE, DyeColor.CYAN,
            DyeColor.PURPLE, DyeColor.YELLOW, DyeColor.ORANGE, DyeColor.LIME, DyeColor.PINK};

    public static final ChatFormatting[] CHAT = {ChatFormatting.RED, ChatFormatting.BLUE,
            ChatFormatting.DARK_AQUA, ChatFormatting.DARK_PURPLE, ChatFormatting.YELLOW,
            ChatFormatting.GOLD, ChatFormatting.GREEN, ChatFormatting.LIGHT_PURPLE};

    /**
     * Who counts as which team is pluggable.
     * Default: scoreboard team "rkd{n}" / matching chat color.
     */
    public interface Resolver {
        int teamOf(ServerPlayer p);
    }

    /**
     * A replacement resolver must return -1 or 0..7, because capture ticks index an eight-slot
     * array with it.
     */
    public static Resolver resolver = Teams::scoreboardTeam;

    public static int teamOf(ServerPlayer p) {
        return resolver.teamOf(p);
    }

    /** The default: scoreboard team rkd0..rkd7, otherwise the team chat color. */
    static int scoreboardTeam(ServerPlayer p) {
        if (p.m_5647_() instanceof PlayerTeam t) {
            String n = t.m_5758_();
            // "rkd8" and "rkd9" return -1 right away without the chat color fallback, while
            // "rkd10" fails the length check and falls through to chat color.
            if (n.length() == 4 && n.startsWith("rkd") && Character.isDigit(n.charAt(3))) {
                int k = n.charAt(3) - '0';
                return k < 8 ? k : -1;
            }
            // The first matching color wins; a color outside CHAT gives -1.
            for (int k = 0; k < CHAT.length; k++) if (t.m_7414_() == CHAT[k]) return k;
        }
        return -1;
    }

    /** Puts a player into the team's scoreboard team (creating it if needed). */
    public static void join(ServerPlayer p, int team) {
        Scoreboard sb = p.m_20194_().m_129896_();
        String name = "rkd" + team;
        PlayerTeam t = sb.m_83489_(name);
        if (t == null) {
            // Only a newly created team gets color and display name; an existing "rkd{n}" team
            // keeps its own. A team outside 0..7 throws here.
            t = sb.m_83492_(name);
            t.m_83351_(CHAT[team]);
            t.m_83353_(Component.m_237115_("team.rkdcommand." + team));
        }
        sb.m_6546_(p.m_6302_(), t);
    }

    public static void leave(ServerPlayer p) {
        Scoreboard sb = p.m_20194_().m_129896_();
        PlayerTeam t = sb.m_83500_(p.m_6302_());
        // Does nothing for a player with no team.
        if (t != null) sb.m_6519_(p.m_6302_(), t);
    }
}
