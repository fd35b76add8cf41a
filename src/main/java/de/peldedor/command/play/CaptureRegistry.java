/*
 * Runs the capture points of every active parcel. Each tick, players near a point are counted per
 * team and passed to the point's capture state. When the owner changes, the point's accent blocks
 * are recoloured, the manager is marked dirty, owner listeners are called and nearby players get a
 * message. The point's bossbar is then updated for the players inside, and owned points pay income
 * through the income listeners. Both listener lists are shared static state, called in the order
 * they were added.
 */
package de.peldedor.command.play;

import de.peldedor.command.Config;
import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.arena.ParcelRecord;
import de.peldedor.command.item.EngineerToolItem;
import de.peldedor.command.sim.map.BlockKind;
import de.peldedor.command.sim.play.CaptureState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * All capture points of all active parcels: control tick, change announcement, bossbar and the
 * special rule "engineering tool doubles the presence" built in.
 */
public final class CaptureRegistry {
    private CaptureRegistry() {}

    /**
     * Fired when a capture point pays out income for its current owner.
     */
    public interface IncomeListener {
        void income(int parcel, int owner, int amount, CaptureRecord c);
    }

    public interface OwnerListener {
        void ownerChanged(int parcel, CaptureRecord c, int before, int after);
    }

    public static final java.util.List<IncomeListener> INCOME = new java.util.ArrayList<>();
    public static final java.util.List<OwnerListener> OWNER = new java.util.ArrayList<>();

    /** Capture points of an active parcel; empty if the parcel is missing or not active. */
    public static List<CaptureRecord> list(int parcel) {
        ArenaManager m = ArenaManager.get();
        ParcelRecord r = m == null ? null : m.store().parcels.get(parcel);
        // Returns the parcel's own captures list rather than a copy, so tick and callers see the
        // same records.
        return r != null && r.status == ParcelRecord.Status.ACTIVE ? r.captures : List.of();
    }

    /** Current owner team of the capture point (-1 = neutral). */
    public static int owner(int parcel, int id) {
        // Also gives -1 when the parcel is inactive or missing, or when no point has this id.
        for (CaptureRecord c : list(parcel)) if (c.id == id) return c.state.owner();
        return -1;
    }

    public static void tick(ArenaManager m, ServerLevel level, int ticks) {
        // The rate is the control gained per call, so that at two calls a second it sums to 1.0
        // over CAPTURE_SECONDS. For example, 30 seconds gives 1/60 per call, and 60 calls reach
        // 1.0.
        double rate = 1.0 / (Config.CAPTURE_SECONDS.get() * 2.0);   // 10 ticks per call
        for (ParcelRecord r : m.active()) {
            for (CaptureRecord c : r.captures) {
                // Indexed by team number 0..7; players whose team is -1 add no presence but still
                // count as inside for the bossbar.
                int[] presence = new int[8];
                List<ServerPlayer> inside = new ArrayList<>();
                for (ServerPlayer p : level.m_6907_()) {
                    // Players that fail either of these two state checks are skipped entirely:
                    // they add no presence and get no bar.
                    if (p.m_5833_() || !p.m_6084_()) continue;
                    double dx = p.m_20185_() - c.center.m_123341_();
                    double dz = p.m_20189_() - c.center.m_123343_();
                    // Uses a horizontal circle with squared distances plus a 16-block vertical
                    // window. With radius 5, dx=3 and dz=4 give 25, which is not above 25, so the
                    // player is inside.
                    if (dx * dx + dz * dz > c.radius * c.radius
                            || Math.abs(p.m_20186_() - c.center.m_123342_()) > 16.0) continue;
                    inside.add(p);
                    int t = Teams.teamOf(p);
                    // Holding the engineer tool doubles this player's weight to 2.
                    if (t >= 0) presence[t] += EngineerToolItem.holds(p) ? 2 : 1;
                }
                CaptureState.Change ch = c.state.step(presence, rate);
                if (ch.changed()) {
                    applyAccents(level, c, ch.after());
                    m.markDirty();
                    for (OwnerListener l : OWNER) l.ownerChanged(r.index, c, ch.before(), ch.after());
                    Component msg = ch.after() < 0
                            ? Component.m_237110_("message.rkdcommand.capture_lost", typeName(c))
                            : Component.m_237110_("message.rkdcommand.captured", typeName(c),
                                    Component.m_237115_("team.rkdcommand." + ch.after()));
                    // Only players within 256 blocks of the centre receive the announcement.
                    for (ServerPlayer p : level.m_6907_()) if (p.m_20183_().m_123314_(c.center, 256)) p.m_5661_(msg, false);
                }
                updateBar(c, inside);
                // Pays only when ticks is an exact multiple of 1200, such as 1200 or 2400, so the
                // ticks passed in must land on those values.
                if (c.income > 0 && c.state.owner() >= 0 && ticks % 1200 == 0)
                    for (IncomeListener l : INCOME) l.income(r.index, c.state.owner(), c.income, c);
            }
        }
    }

    static Component typeName(CaptureRecord c) {
        return Component.m_237115_("structure.rkdcommand." + c.type.toLowerCase(Locale.ROOT));
    }

    static void updateBar(CaptureRecord c, List<ServerPlayer> inside) {
        // With nobody inside, all players are removed from the bar, but the bar object is kept for
        // reuse.
        if (inside.isEmpty()) {
            if (c.bar != null) c.bar.m_7706_();
            return;
        }
        if (c.bar == null) {
            c.bar = new ServerBossEvent(typeName(c), BossEvent.BossBarColor.WHITE,
                    BossEvent.BossBarOverlay.NOTCHED_10);
        }
        // A holder of -1 means nobody is capturing, so the bar stays white.
        int h = c.state.holder();
        c.bar.m_142711_((float) c.state.control());
        c.bar.m_6451_(h < 0 ? BossEvent.BossBarColor.WHITE : barColor(h));
        // The title is chosen in this order: contested first, then the plain name when there is no
        // holder, then the capturing team's name.
        Component title = c.state.contested()
                ? Component.m_237110_("message.rkdcommand.contested", typeName(c))
                : h < 0 ? typeName(c)
                : Component.m_237110_("message.rkdcommand.capturing", typeName(c),
                        Component.m_237115_("team.rkdcommand." + h));
        c.bar.m_6456_(title);
        // Iterates over a copy because removing players changes the bar's own player set.
        for (ServerPlayer p : new ArrayList<>(c.bar.m_8324_())) if (!inside.contains(p)) c.bar.m_6539_(p);
        for (ServerPlayer p : inside) if (!c.bar.m_8324_().contains(p)) c.bar.m_6543_(p);
    }

    static BossEvent.BossBarColor barColor(int team) {
        // Eight teams share the bossbar's smaller set of colours, so teams 1 and 2, and teams 4
        // and 5, look alike.
        return switch (team) {
            case 0 -> BossEvent.BossBarColor.RED;
            case 1, 2 -> BossEvent.BossBarColor.BLUE;
            case 3 -> BossEvent.BossBarColor.PURPLE;
            case 4, 5 -> BossEvent.BossBarColor.YELLOW;
            case 6 -> BossEvent.BossBarColor.GREEN;
            default -> BossEvent.BossBarColor.PINK;
        };
    }

    /** Removes the bossbars of a game (destroy). */
    public static void removeBars(ParcelRecord r) {
        for (CaptureRecord c : r.captures) if (c.bar != null) c.bar.m_7706_();
    }

    public static void removeBars(ArenaManager m) {
        for (ParcelRecord r : m.store().parcels.values()) removeBars(r);
    }

    /**
     * Sets the owner directly (instead of going through the control time); listeners are told
     * with parcel -1.
     */
    public static void set(net.minecraft.server.level.ServerLevel level, CaptureRecord c, int team) {
        // Accents are reapplied even when the owner is unchanged, but listeners are only called on
        // a real change.
        int before = c.state.owner();
        c.state.set(team);
        applyAccents(level, c, team);
        if (before != team) for (OwnerListener l : OWNER) l.ownerChanged(-1, c, before, team);
    }

    /** Team colors on every accent block of the capture point. */
    public static int applyAccents(ServerLevel level, CaptureRecord c, int team) {
        // team % 8 keeps the index inside DYES; any negative team gives white.
        DyeColor color = team < 0 ? DyeColor.WHITE : Teams.DYES[team % 8];
        int changed = 0;
        for (int k = 0; k < c.slots.length; k++) {
            BlockPos p = BlockPos.m_122022_(c.slots[k]);
            BlockState cur = level.m_8055_(p);
            String fam = family(c.kind(k));
            // A slot is recoloured only if its current block is already a dyed member of the same
            // family, so a slot holding any other block is left alone.
            if (fam == null || !sameFamily(cur.m_60734_(), fam)) continue;
            // Builds an id such as "red_wool". An unknown id yields the registry's fallback block,
            // which the next line skips.
            Block nb = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", color.m_41065_() + "_" + fam));
            if (nb == Blocks.f_50016_ || nb == cur.m_60734_()) continue;
            // Copies the current state's properties onto the new block, so a pane keeps its
            // connections; flag 2 sends the change to clients.
            level.m_7731_(p, nb.m_152465_(cur), 2);
            changed++;
        }
        return changed;
    }

    static String family(BlockKind k) {
        return switch (k) {
            case ACCENT_WOOL -> "wool";
            case ACCENT_CONCRETE -> "concrete";
            case ACCENT_TERRACOTTA -> "terracotta";
            case ACCENT_GLASS -> "stained_glass";
            case ACCENT_PANE -> "stained_glass_pane";
            case ACCENT_CARPET -> "carpet";
            default -> null;
        };
    }

    static boolean sameFamily(Block b, String fam) {
        String path = BuiltInRegistries.f_256975_.m_7981_(b).m_135815_();
        // Matches the path against every dye colour name combined with the family suffix.
        for (DyeColor d : DyeColor.values()) if (path.equals(d.m_41065_() + "_" + fam)) return true;
        return false;
    }
}
