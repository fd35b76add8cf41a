/*
 * Gives server code access to per-player meta profiles held in a MetaStore that start creates and
 * stop drops; both static fields are shared state, so calls before start or after stop fall back
 * to fresh profiles, empty aggregates or an empty title. Each player action (grant, buy, select)
 * checks enabled, mutates the cached profile through MetaRewards or MetaCatalog, then saves it.
 */
package de.peldedor.command.meta;

import de.peldedor.command.RkdCommand;
import de.peldedor.command.td.mc.TdConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/** Server-seitiger Zugriff auf Meta-Fortschrittsprofile. */
public final class MetaProfiles {

    private static MetaStore store;
    private static MinecraftServer server;

    private MetaProfiles() {}

    public static void start(MinecraftServer srv) {
        server = srv;
        store = new MetaStore(srv.m_129843_(LevelResource.f_78182_).resolve("rkdcommand").resolve("meta"));
    }

    public static void stop() {
        store = null;
        server = null;
    }

    public static boolean enabled() {
        // Both conditions must hold; without a store, everything reports disabled whatever the
        // config says.
        return store != null && TdConfig.META_ENABLED.get();
    }

    // ---- Spieler-Zugriff ----

    public static MetaProfile get(ServerPlayer p) { return get(p.m_20148_(), p.m_36316_().getName()); }

    public static MetaProfile get(UUID id, String name) {
        // This profile is not cached anywhere, so changes made to it are lost.
        if (store == null) return new MetaProfile();
        return store.get(id, name);
    }

    public static void save(ServerPlayer p) {
        if (store == null) return;
        // A failed write is logged instead of propagated, so callers still report success while
        // the cached profile keeps the change.
        try {
            store.save(p.m_20148_());
        } catch (IllegalStateException e) {
            RkdCommand.LOGGER.error("meta", e);
        }
    }

    // ---- Lobby / Match ----

    /** Aggregat ueber die Profile der uebergebenen Spieler; ohne aktives Meta-System leer. */
    public static MetaPerks.Applied applyFor(String mode, Collection<ServerPlayer> players, boolean fair) {
        List<MetaProfile> l = new ArrayList<>();
        // When disabled the list stays empty and the result has no effects or pools; otherwise
        // every passed player counts toward the averaged GAMEPLAY bonus.
        if (enabled()) for (ServerPlayer p : players) l.add(get(p));
        return MetaPerks.applyFor(mode, l, fair);
    }

    /** Berechnet die Belohnung, wendet sie an, persistiert und meldet sie dem Spieler.
     *  Gibt null zurueck, wenn das Meta-System aus ist. */
    public static MetaRewards.Reward grant(ServerPlayer p, MetaRewards.MatchResult r) {
        if (!enabled()) return null;
        MetaProfile prof = get(p);
        // Coins scale by the config percentage: a won normal td match over 10 waves gives
        // round(6+40)=46, and at 50 percent 23.
        MetaRewards.Reward w = MetaRewards.apply(prof, r, TdConfig.META_COIN_RATE.get());
        save(p);
        p.m_213846_(Component
                .m_237110_("meta.rkdcommand.reward", w.coins(), w.xp(), prof.coins)
                .m_130940_(ChatFormatting.GOLD));
        // True only when added XP crosses a threshold, e.g. 250 to 310 XP goes from level 2 to 3.
        if (w.levelAfter() > w.levelBefore())
            p.m_213846_(Component.m_237110_("meta.rkdcommand.level_up", w.levelAfter())
                    .m_130940_(ChatFormatting.AQUA));
        return w;
    }

    // ---- GUI-Aktionen (Rueckgabe null = ok, sonst Fehlercode) ----

    public static String buy(ServerPlayer p, String perk) {
        if (!enabled()) return "disabled";
        MetaProfile prof = get(p);
        String err = MetaCatalog.builtin().buy(prof, perk);
        // MetaCatalog.buy checks everything before mutating, so a rejected purchase leaves nothing
        // to save.
        if (err == null) save(p);
        return err;
    }

    public static String select(ServerPlayer p, String slot, String id) {
        if (!enabled()) return "disabled";
        MetaProfile prof = get(p);
        String err = MetaCatalog.builtin().select(prof, slot, id);
        if (err == null) save(p);
        return err;
    }

    /** Gewaehlter Titel eines Spielers per UUID; leer ohne Store. */
    public static String title(UUID id, String name) {
        if (store == null) return "";
        return get(id, name).selected.getOrDefault("title", "");
    }
}
