// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerBossEvent (written from the mod's calls).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * Keeps its players; what reaches a player is printed as "[bossbar NAME] ...": shown/removed, name
 * and colour changes, and progress each time it crosses a 10% step.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    private void show(ServerPlayer p, String what) {
        p.printToPlayer("[bossbar " + p.getStubName() + "] " + what);
    }
    private String state() {
        return f_18840_.getString() + " " + Math.round(f_146638_ * 100) + "% " + f_18842_.name().toLowerCase();
    }
    private void changed(boolean print) {
        if (print && visible) for (ServerPlayer p : players) show(p, state());
    }

    @Override public void m_6456_(Component name) {
        boolean ch = !name.getString().equals(f_18840_.getString());
        super.m_6456_(name); changed(ch);
    }
    @Override public void m_142711_(float p) {
        // Progress is reported only when it crosses a 10% step, for example 0.34 to 0.41; the game
        // sends every progress change to its players.
        boolean ch = (int) Math.floor(p * 10) != (int) Math.floor(f_146638_ * 10);
        super.m_142711_(p); changed(ch);
    }
    @Override public void m_6451_(BossBarColor c) { boolean ch = c != f_18842_; super.m_6451_(c); changed(ch); }

    public void m_6543_(ServerPlayer p) { if (players.add(p) && visible) show(p, "shown: " + state()); }
    public void m_6539_(ServerPlayer p) { if (players.remove(p) && visible) show(p, "removed: " + f_18840_.getString()); }
    public void m_7706_() { for (ServerPlayer p : new ArrayList<>(players)) m_6539_(p); }
    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }
}
