// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.selector.EntitySelector (a player name or @s/@a/@p/@r).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    /**
     * Holds only a player name or one selector letter; unlike Minecraft's EntitySelector, this
     * stub keeps no selector arguments such as limit, distance, sort order or type filters.
     */
    private final String playerName;  // null for a selector
    private final char kind;          // 's', 'a', 'p', 'r' for selectors

    public EntitySelector(String playerName, char kind) { this.playerName = playerName; this.kind = kind; }

    public String text() { return playerName != null ? playerName : "@" + kind; }

    /** findPlayers. */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> all = source.m_81377_() == null || source.m_81377_().m_6846_() == null
                ? List.of() : new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
        if (playerName != null) {
            ServerPlayer p = source.m_81377_() == null ? null : source.m_81377_().m_6846_().m_11255_(playerName);
            return p == null ? List.of() : List.of(p);
        }
        switch (kind) {
            case 's': return source.m_81373_() instanceof ServerPlayer p ? List.of(p) : List.of();
            case 'a': return all;
            case 'r': if (all.isEmpty()) return List.of(); Collections.shuffle(all); return List.of(all.get(0));
            case 'p': {
                Vec3 at = source.m_81371_();
                ServerPlayer best = null;
                double bestD = Double.MAX_VALUE;
                for (ServerPlayer p : all) {
                    if (source.m_81372_() != null && p.m_9236_() != source.m_81372_()) continue;
                    double d = at == null ? 0 : p.m_20238_(at);
                    if (d < bestD) { bestD = d; best = p; }
                }
                return best == null ? List.of() : List.of(best);
            }
            default: throw EntityArgument.f_91437_.create();
        }
    }

    @Override public String toString() { return text(); }
}
