/*
 * Runs one tower-defence match on the server, from building its arena parcel to sending results.
 * The constructor turns the rules into map options, `begin` asks the arena for a parcel, and the
 * manager calls `tick` once per server tick. `tick` dispatches on `state`. While GENERATING it
 * waits for the parcel, then loads its chunks, creates the `TdGame` and brings players in. While
 * RUNNING it steps the simulation, turns its events into blocks, entities, sounds and packets, and
 * mirrors creeps as entities. While ENDED it counts down to `manager.finish`. Client requests
 * arrive through `action`, and `close` undoes everything the session placed in the world.
 */
package de.peldedor.command.td.mc;

import de.peldedor.command.RkdCommand;
import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.arena.ParcelRecord;
import de.peldedor.command.arena.Parcels;
import de.peldedor.command.meta.MetaProfiles;
import de.peldedor.command.meta.MetaRewards;
import de.peldedor.command.play.Teams;
import de.peldedor.command.sim.map.MapOptions;
import de.peldedor.command.sim.map.Theme;
import de.peldedor.command.td.Ability;
import de.peldedor.command.td.PowerUp;
import de.peldedor.command.td.ShopItem;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.TdField;
import de.peldedor.command.td.TdGame;
import de.peldedor.command.td.TdMapBuilder;
import de.peldedor.command.td.TdRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;

/** Server-side state of one running TD match: its parcel, the simulation, the players' stashes. */
public final class TdSession {

    /** GENERATING: parcel is being built. RUNNING: simulation ticking. ENDED: results shown,
     *  counting down before the session is finished. */
    public enum State { GENERATING, RUNNING, ENDED }

    /** Chunk tickets that keep the map's region loaded while the match runs. */
    static final TicketType<ChunkPos> TICKET =
            TicketType.m_9462_("rkdcommand_td", Comparator.comparingLong(ChunkPos::m_45588_));

    /**
     * Air creeps hover this many blocks above `floorY + 1`, plus a sine bob of up to 0.3 blocks in
     * `syncCreeps`; a dying air creep sinks back to `floorY + 1` at 0.35 blocks per tick.
     */
    private static final int AIR_HEIGHT = 5;

    /**
     * Match number used in packets, log lines and the manager's results map.
     */
    final int id;
    final TdManager manager;
    final MinecraftServer server;
    final TdRules rules;
    final String theme;
    final UUID owner;
    /**
     * `players` and `names` are parallel lists: the index is the player's slot in `TdGame`.
     * Entries are only ever appended, never removed, so slots stay stable after someone leaves.
     * Departures are recorded in `left` instead.
     */
    final List<UUID> players = new ArrayList<>();
    final List<String> names = new ArrayList<>();

    /**
     * Built once in the constructor; the same seed drives both parcel generation and the `TdGame`.
     */
    final MapOptions options;
    final TdField field;

    /**
     * `parcel` stays -1 until `begin` succeeds, and `game` stays null until the parcel is ACTIVE.
     * `hud` and `shop` dereference `game`, so they may only run once the state is RUNNING.
     */
    State state = State.GENERATING;
    int parcel = -1;
    TdGame game;
    /**
     * `mapX`/`mapZ` is the parcel's world corner, and `fx0`/`fz0` the field's origin inside it.
     * All are set in `tickGenerating`.
     */
    int mapX, mapZ;
    int fx0, fz0;
    int floorY;

    /**
     * Live creep entities keyed by simulation creep id. A killed creep's entity moves from here
     * into `dying`, where it plays a short death animation before it is discarded.
     */
    final Map<Integer, TdCreepEntity> entities = new HashMap<>();
    final List<TdCreepEntity> dying = new ArrayList<>();
    /**
     * Players who have stashed back out or whose stash failed. They keep their slot but are
     * skipped by `online()`.
     */
    final Set<UUID> left = new HashSet<>();
    /** Players who were stashed and entered the field as players. */
    final Set<UUID> entered = new HashSet<>();
    /** Towers changed since the last tower sync. */
    boolean towersDirty = true;
    /** Shop state changed since the last shop sync. */
    boolean shopDirty = true;
    /** Players currently spectating this match (watching only). */
    final Set<UUID> spectators = new HashSet<>();

    /**
     * Counts every tick in every state and serves as the clock for the periodic syncs (every 5,
     * 10, 20 and 40 ticks).
     */
    int ticks;
    /**
     * Ticks left on the results screen, set in `end` and decremented in `tick`.
     */
    int endTimer;
    /**
     * Creation time, used only to log how long generation took.
     */
    long t0 = System.currentTimeMillis();

    /**
     * Every chunk ticket added here is removed again in `close` with the same level and key.
     */
    private final List<ChunkPos> tickets = new ArrayList<>();
    /**
     * Effect events collected during one tick or one action, then sent as a single `Fx` packet and
     * cleared.
     */
    private final List<TdNet.FxEvent> fx = new ArrayList<>();
    /**
     * One bar per living boss creep, keyed by creep id.
     */
    private final Map<Integer, ServerBossEvent> bossBars = new HashMap<>();
    /**
     * Number of living creeps with fewer than 10 units of path left, recomputed every 5 ticks and
     * shown in the HUD.
     */
    private int danger;

    /**
     * The seed is written into the rules before the field is taken from them, and it is copied
     * into the map options so that generation and the simulation use the same value.
     */
    TdSession(TdManager manager, int id, TdRules rules, String theme, UUID owner,
              List<ServerPlayer> participants, long seed) {
        this.manager = manager;
        this.id = id;
        this.server = manager.server;
        this.rules = rules;
        this.theme = theme;
        this.owner = owner;
        for (ServerPlayer p : participants) {
            players.add(p.m_20148_());
            names.add(p.m_36316_().getName());
        }
        rules.mapSeed = seed;
        field = rules.field();
        MapOptions o = new MapOptions();
        o.td = true;
        o.tdLayout = rules.layout().id();
        o.tdWidth = field.width;
        o.tdLength = field.length;
        o.tdLanes = field.lanes;
        o.size = field.mapSize;
        o.seed = seed;
        o.band = 32;
        o.vegetation = 0.6;
        // `valueOf` needs the theme name to match a `Theme` constant once upper-cased with the
        // ROOT locale; any other name throws `IllegalArgumentException` from the constructor.
        o.theme = Theme.valueOf(theme.toUpperCase(Locale.ROOT));
        options = o;
    }

    /**
     * Every session shares the single arena level; `close` checks it for null before releasing
     * tickets.
     */
    ServerLevel level() { return ArenaManager.get().arena(); }

    /**
     * Returns -1 for anyone who is not a player, spectators included. Callers such as `hud` and
     * `shop` clamp that to slot 0.
     */
    int slotOf(UUID u) { return players.indexOf(u); }

    /**
     * Skips players who have left and players who are offline. A UUID not found online falls back
     * to the scripted test players, so bots count as present.
     */
    List<ServerPlayer> online() {
        List<ServerPlayer> l = new ArrayList<>();
        for (UUID u : players) {
            if (left.contains(u)) continue;
            ServerPlayer p = server.m_6846_().m_11259_(u);
            if (p == null) p = TdManager.TEST_PLAYERS.get(u); // scripted bots (scenario tests)
            if (p != null) l.add(p);
        }
        return l;
    }

    /** Cell → world coordinates. */
    double wx(double cellX) { return fx0 + cellX * TdField.CELL; }
    double wz(double cellY) { return fz0 + cellY * TdField.CELL; }

    /** Starts parcel generation with the stored options. */
    boolean begin(ServerPlayer requester) {
        ArenaManager m = ArenaManager.get();
        if (m == null || m.arena() == null) return false;
        parcel = m.generate(options, requester, msg -> {
            if (requester != null) requester.m_5661_(msg, true);
        }, false);
        return parcel >= 0;
    }

    /**
     * `ticks` advances before the dispatch. In ENDED with a delay of 5 seconds, `endTimer` starts
     * at 100 and the first tick lowers it to 99. Messages appear at 80, 60, 40 and 20, showing 4,
     * 3, 2 and 1. When the timer reaches 0 the session finishes and no further message is sent.
     */
    void tick() {
        ticks++;
        switch (state) {
            case GENERATING -> tickGenerating();
            case RUNNING -> tickRunning();
            case ENDED -> {
                if (--endTimer <= 0) {
                    manager.finish(this);
                    return;
                }
                if (endTimer % 20 == 0) {
                    for (ServerPlayer p : online()) {
                        p.m_5661_(Component.m_237110_("td.rkdcommand.msg.return_in", endTimer / 20)
                                .m_130940_(ChatFormatting.GRAY), true);
                    }
                }
            }
        }
    }

    /**
     * A missing, DIRTY or FREE record means generation failed, so the session is removed without
     * `close`. Any other status except ACTIVE just waits for the next tick.
     */
    private void tickGenerating() {
        ParcelRecord r = ArenaManager.get().store().parcels.get(parcel);
        if (r == null || r.status == ParcelRecord.Status.DIRTY || r.status == ParcelRecord.Status.FREE) {
            for (ServerPlayer p : online()) p.m_213846_(Component.m_237115_("td.rkdcommand.msg.gen_failed"));
            manager.remove(this);
            return;
        }
        if (r.status != ParcelRecord.Status.ACTIVE) return; // not ready yet
        mapX = Parcels.mapX(parcel, field.mapSize);
        mapZ = Parcels.mapZ(parcel, field.mapSize);
        fx0 = mapX + field.originX;
        fz0 = mapZ + field.originZ;
        floorY = TdMapBuilder.FLOOR;
        ServerLevel level = level();
        // `>> 4` turns block coordinates into chunk coordinates over the inclusive range `mapX ..
        // mapX + mapSize - 1`. For example, `mapX = 32` and `mapSize = 64` cover blocks 32..95,
        // which is chunks 2..5.
        for (int cz = mapZ >> 4; cz <= (mapZ + field.mapSize - 1) >> 4; cz++) {
            for (int cx = mapX >> 4; cx <= (mapX + field.mapSize - 1) >> 4; cx++) {
                ChunkPos cp = new ChunkPos(cx, cz);
                level.m_7726_().m_8387_(TICKET, cp, 2, cp);
                tickets.add(cp);
            }
        }
        // The game is created only after the parcel exists. From here on `hud`, `shop` and
        // `action` can rely on it being non-null.
        game = new TdGame(rules, TdData.builtin(), options.seed);
        state = State.RUNNING;
        // Players who were online during generation enter now. Anyone who joins later enters
        // through `addPlayer`.
        for (ServerPlayer p : online()) enter(p);
        RkdCommand.LOGGER.info("[RKD] Command TD #{}: parcel {} ready after {} ms ({})",
                id, parcel, System.currentTimeMillis() - t0, rules.encode());
    }

    /** Stash the player and send them to builder mode on the field spawn, with init packets.
     *  If the stash fails, the player is marked as left. */
    void enter(ServerPlayer p) {
        if (!TdStash.save(p)) {
            p.m_213846_(Component.m_237115_("td.rkdcommand.msg.stash_failed"));
            left.add(p.m_20148_());
            return;
        }
        entered.add(p.m_20148_());
        int[] s = TdMapBuilder.spawn(field);
        p.m_8127_();
        p.m_6915_();
        p.m_8999_(level(), mapX + s[0] + 0.5, s[1] + 0.2, mapZ + s[2] + 0.5, 180f, 28f);
        TdItems.giveHotbar(p, rules.towerSet);
        builderMode(p);
        // Health is set to its maximum and food to 20, so a player starts the match fresh whatever
        // state they arrived in.
        p.m_21153_(p.m_21233_());
        p.m_36324_().m_38705_(20);
        p.m_21219_();
        // `sync` calls `hud`, so `enter` is only safe once `game` exists; both callers ensure the
        // state is RUNNING.
        sync(p);
        server.m_129892_().m_82095_(p);
        p.m_5661_(Component.m_237115_("td.rkdcommand.msg.welcome"), false);
        title(p, Component.m_237115_("td.rkdcommand.title"),
                Component.m_237115_("td.rkdcommand.difficulty." + rules.difficulty.id()));
    }

    /** Builder mode: Adventure so nobody can break the map, plus flight. Applied on entry and
     *  re-applied every second while the match runs. */
    void builderMode(ServerPlayer p) {
        if (p.f_8941_.m_9290_() != net.minecraft.world.level.GameType.ADVENTURE) {
            p.m_143403_(net.minecraft.world.level.GameType.ADVENTURE);
        }
        Abilities ab = p.m_150110_();
        boolean changed = !ab.f_35936_ || !ab.f_35934_;
        ab.f_35936_ = true;
        ab.f_35934_ = true;
        if (changed) {
            ab.f_35935_ = true; // start flying right away
            p.m_6885_();
        }
    }

    /**
     * Sends the field layout with the player's slot, then the towers, then the HUD, in that order.
     */
    void sync(ServerPlayer p) {
        TdNet.send(p, new TdNet.Field(id, rules.encode(), fx0, fz0, floorY, slotOf(p.m_20148_()), theme));
        TdNet.send(p, towersPacket());
        TdNet.send(p, hud(p));
    }

    // ----- spectators -----

    List<ServerPlayer> spectators() {
        List<ServerPlayer> l = new ArrayList<>();
        for (UUID u : spectators) {
            ServerPlayer p = server.m_6846_().m_11259_(u);
            if (p != null) l.add(p);
        }
        return l;
    }

    /** Live join: adds the player to the match and enters them if it is already running. */
    void addPlayer(ServerPlayer p) {
        UUID u = p.m_20148_();
        if (!players.contains(u)) {
            players.add(u);
            names.add(p.m_36316_().getName());
        }
        left.remove(u);
        entered.remove(u);
        if (state == State.RUNNING) enter(p);
    }

    /** Lets a player watch a running match in spectator mode; their state is stashed first. */
    void spectate(ServerPlayer p) {
        if (state != State.RUNNING || !TdStash.save(p)) return;
        spectators.add(p.m_20148_());
        int[] s = TdMapBuilder.spawn(field);
        p.m_8999_(level(), mapX + s[0] + 0.5, s[1] + 3, mapZ + s[2] + 0.5, 180f, 30f);
        p.m_143403_(GameType.SPECTATOR);
        TdNet.send(p, new TdNet.Field(id, rules.encode(), fx0, fz0, floorY, 0, theme));
        TdNet.send(p, towersPacket());
        server.m_129892_().m_82095_(p);
    }

    /**
     * Does nothing for non-spectators. The Field packet with id -1 and empty strings is the one
     * sent to everyone who leaves the match view.
     */
    void unspectate(ServerPlayer p) {
        if (!spectators.remove(p.m_20148_())) return;
        TdNet.send(p, new TdNet.Field(-1, "", 0, 0, 0, 0, ""));
        TdStash.restore(p);
        server.m_129892_().m_82095_(p);
    }

    /** Disconnect/forfeit: removed from the match and their stash is restored now; spectators
     *  just stop spectating. Finishes the match when no player is left. */
    void leave(ServerPlayer p) {
        if (spectators.contains(p.m_20148_())) {
            unspectate(p);
            return;
        }
        left.add(p.m_20148_());
        for (ServerBossEvent bar : bossBars.values()) bar.m_6539_(p);
        TdNet.send(p, new TdNet.Field(-1, "", 0, 0, 0, 0, ""));
        TdStash.restore(p);
        server.m_129892_().m_82095_(p);
        if (online().isEmpty()) manager.finish(this);
    }

    /** Everyone out (stash restored), then entities, boss bars, chunk tickets and the parcel released. */
    void close() {
        for (ServerPlayer p : spectators()) unspectate(p);
        for (ServerPlayer p : online()) {
            TdNet.send(p, new TdNet.Field(-1, "", 0, 0, 0, 0, ""));
            TdStash.restore(p);
            server.m_129892_().m_82095_(p);
        }
        for (ServerBossEvent bar : bossBars.values()) bar.m_7706_();
        bossBars.clear();
        for (TdCreepEntity e : entities.values()) e.m_146870_();
        for (TdCreepEntity e : dying) e.m_146870_();
        entities.clear();
        dying.clear();
        ServerLevel level = level();
        if (level != null) {
            for (ChunkPos cp : tickets) level.m_7726_().m_8438_(TICKET, cp, 2, cp);
        }
        tickets.clear();
        if (parcel >= 0 && ArenaManager.get() != null) {
            ArenaManager.get().reset(parcel, msg -> RkdCommand.LOGGER.info(
                    "[RKD] Command TD #{}: {}", id, msg.getString()));
        }
    }

    // ----- running match -----

    private void tickRunning() {
        ServerLevel level = level();
        if (game.paused) {
            if (ticks % 10 == 0) for (ServerPlayer p : online()) TdNet.send(p, hud(p));
            return;
        }
        // After the tick, the events it produced are handled before creeps are synced. As a
        // result, kills move entities into `dying` before the creep loop would otherwise remove
        // them with the plain despawn effect.
        game.tick();
        handleEvents(level, game.events);
        syncCreeps(level);
        if (!fx.isEmpty()) {
            TdNet.Fx pk = new TdNet.Fx(new ArrayList<>(fx));
            for (ServerPlayer p : online()) TdNet.send(p, pk);
            for (ServerPlayer p : spectators()) TdNet.send(p, pk);
            fx.clear();
        }
        // Towers are also resent every 40 ticks even when nothing changed, so kill and damage
        // counters in the packet keep advancing.
        if (towersDirty || ticks % 40 == 0) {
            towersDirty = false;
            TdNet.Towers pk = towersPacket();
            for (ServerPlayer p : online()) TdNet.send(p, pk);
            for (ServerPlayer p : spectators()) TdNet.send(p, pk);
        }
        if (ticks % 5 == 0) {
            int d = 0;
            for (TdGame.Creep c : game.creeps) if (!c.dead && game.remaining(c) < 10) d++;
            danger = d;
            for (ServerPlayer p : online()) TdNet.send(p, hud(p));
            TdNet.Builders b = builders();
            for (ServerPlayer p : online()) TdNet.send(p, b);
            for (ServerPlayer p : spectators()) {
                TdNet.send(p, hud(p));
                TdNet.send(p, b);
            }
        }
        // Only players receive shop packets; spectators have no account.
        if (ticks % 10 == 0 || shopDirty) {
            shopDirty = false;
            for (ServerPlayer p : online()) TdNet.send(p, shop(p));
        }
        // Wave countdown cues.
        if (game.timer > 0 && rules.autoStart && game.hasNextWave()) {
            int sec = (int) Math.ceil(game.timer);
            if (sec != lastCountdown && sec <= 3) {
                for (ServerPlayer p : online()) {
                    title(p, Component.m_237113_(String.valueOf(sec)).m_130940_(ChatFormatting.AQUA),
                            Component.m_237115_("td.rkdcommand.msg.next_wave"));
                    p.m_6330_(SoundEvents.f_12215_.m_203334_(), SoundSource.MASTER, 0.7f, 1.2f + (3 - sec) * 0.2f);
                }
            }
            lastCountdown = sec;
        } else lastCountdown = -1;
        if (danger > 0 && ticks % 40 == 0) {
            for (ServerPlayer p : online()) {
                p.m_6330_(SoundEvents.f_12169_.m_203334_(), SoundSource.MASTER, 0.35f, 0.7f);
            }
        }
        // Defenders are always builders: keep builder mode and a full hunger bar.
        if (ticks % 20 == 0) {
            for (ServerPlayer p : online()) {
                if (p.m_9236_() != level) continue;
                builderMode(p);
                if (p.m_36324_().m_38702_() < 20) p.m_36324_().m_38705_(20);
            }
        }
        // Ambience: particles over each lane spawn and over the exit.
        if (ticks % 20 == 0) {
            for (int lane = 0; lane < field.spawns.length; lane++) {
                double[] sp = field.spawnPoint(lane);
                level.m_8767_(ParticleTypes.f_123760_, wx(sp[0]), floorY + 3, wz(0) - 3, 12, 2.5, 2.0, 0.3, 0.3);
            }
            double[] ex = field.exitPoint();
            level.m_8767_(ParticleTypes.f_123810_, wx(ex[0]), floorY + 5, wz(field.gh) + 6, 2, 0.6, 1.5, 0.6, 0.02);
        }
        // Checked last, so the final state of the tick has already been sent before the results.
        if (game.over()) end();
    }

    /**
     * Last whole second announced by the wave countdown, or -1 when none is running.
     */
    private int lastCountdown = -1;

    /**
     * Maps simulation events to world changes, messages and effect entries. Kills are gathered in
     * a set and turned into dying entities after the loop, so one creep id is handled only once
     * per batch.
     */
    private void handleEvents(ServerLevel level, List<TdGame.Event> events) {
        Set<Integer> killed = null;
        for (TdGame.Event e : events) {
            switch (e.type()) {
                case TOWER_BUILT, TOWER_UPGRADED -> {
                    TdGame.Tower t = game.towers.get(e.id());
                    // The tower is rebuilt with its current level and branch. A negative branch is
                    // clamped to 0, and the footprint is passed as twice the tower size.
                    if (t != null) {
                        TdTowerBuilder.build(level, (int) wx(t.x), (int) wz(t.y), floorY,
                                t.def, t.level, Math.max(0, t.branch), t.size * 2);
                    }
                    towersDirty = true;
                }
                case TOWER_SOLD -> {
                    // The sold tower is no longer in `game.towers`, so its size comes from the
                    // definition. An unknown key falls back to size 2, a footprint of 4. Effects
                    // are centred half a footprint in from the event corner.
                    TdData.TowerDef def = TdData.builtin().tower(e.key());
                    int size = (def != null ? def.size : 2) * 2;
                    TdTowerBuilder.clear(level, (int) wx(e.x()), (int) wz(e.y()), floorY, size);
                    level.m_8767_(ParticleTypes.f_123759_, wx(e.x()) + size / 2.0, floorY + 2, wz(e.y()) + size / 2.0,
                            20, 1.0, 1.0, 1.0, 0.02);
                    level.m_6263_(null, wx(e.x()) + size / 2.0, floorY + 2, wz(e.y()) + size / 2.0,
                            SoundEvents.f_12019_, SoundSource.PLAYERS, 0.8f, 0.7f);
                    towersDirty = true;
                }
                case SHOT, CHAIN, SPLASH -> addFx(e, TdNet.fxIndex(e.key()));
                case METEOR, FROST_WAVE, SPLIT, REVIVE -> addFx(e, 0);
                case KILL -> {
                    addFx(e, 0);
                    if (killed == null) killed = new HashSet<>();
                    killed.add(e.id());
                    // Tower stats resync on every fourth tick's kills instead of on each kill.
                    towersDirty |= ticks % 4 == 0; // resync tower stats on some kill ticks
                }
                case LEAK -> {
                    addFx(e, 0);
                    for (ServerPlayer p : online()) {
                        p.m_5661_(Component.m_237110_("td.rkdcommand.msg.leak", (int) e.value(),
                                Component.m_237115_("td.rkdcommand.creep." + e.key()))
                                .m_130940_(ChatFormatting.RED), true);
                        p.m_6330_(SoundEvents.f_12209_.m_203334_(), SoundSource.MASTER, 0.9f, 0.6f);
                    }
                }
                case WAVE_START -> {
                    boolean boss = e.other() == 1;
                    for (ServerPlayer p : online()) {
                        Component t = Component.m_237110_("td.rkdcommand.msg.wave", e.id(),
                                game.totalWaves() == 0 ? "\u221e" : String.valueOf(game.totalWaves()));
                        if (boss) {
                            title(p, t.m_6881_().m_130940_(ChatFormatting.RED),
                                    Component.m_237115_("td.rkdcommand.msg.boss").m_130940_(ChatFormatting.GOLD));
                        } else p.m_5661_(t.m_6881_().m_130940_(ChatFormatting.AQUA), true);
                        p.m_6330_(boss ? SoundEvents.f_12355_.m_203334_() : SoundEvents.f_12210_.m_203334_(),
                                SoundSource.MASTER, boss ? 0.7f : 0.6f, 1.0f);
                    }
                }
                case RELIC_OFFER -> {
                    shopDirty = true;
                    for (ServerPlayer p : online()) {
                        // Only players whose slot maps to the account in `e.id()` get the offer
                        // title and sound.
                        if (game.accountOf(slotOf(p.m_20148_())) == e.id()) {
                            title(p, Component.m_237115_("td.rkdcommand.msg.relic_title").m_130940_(ChatFormatting.LIGHT_PURPLE),
                                    Component.m_237110_("td.rkdcommand.msg.relic_sub",
                                            Component.m_237117_("key.rkdcommand.td.menu")));
                            p.m_6330_(SoundEvents.f_11887_, SoundSource.MASTER, 1.0f, 1.2f);
                        }
                    }
                }
                case RELIC_PICKED -> {
                    shopDirty = true;
                    for (ServerPlayer p : online()) {
                        // `e.other()` is the acting slot. It is clamped to the last name, so an
                        // index past the list still resolves to a name.
                        p.m_213846_(Component.m_237110_("td.rkdcommand.msg.relic_picked",
                                names.get(Math.min(e.other(), names.size() - 1)),
                                Component.m_237115_("td.rkdcommand.relic." + e.key()))
                                .m_130940_(ChatFormatting.LIGHT_PURPLE));
                    }
                }
                case RESEARCH -> {
                    shopDirty = true;
                    for (ServerPlayer p : online()) {
                        p.m_213846_(Component.m_237110_("td.rkdcommand.msg.research",
                                names.get(Math.min(e.other(), names.size() - 1)),
                                Component.m_237115_("td.rkdcommand.tower." + e.key()),
                                Component.m_237115_("td.rkdcommand.research." + (int) e.x()),
                                (int) e.y()).m_130940_(ChatFormatting.AQUA));
                    }
                }
                case ITEM_USED -> {
                    shopDirty = true;
                    towersDirty = true;
                    if (e.other() >= 0 && game.towers.containsKey(e.other())) {
                        level.m_8767_(ParticleTypes.f_123809_, wx(e.x()), floorY + 5, wz(e.y()), 30, 1, 1, 1, 0.5);
                    }
                }
                case WAVE_CLEARED -> {
                    for (ServerPlayer p : online()) p.m_6330_(SoundEvents.f_11871_, SoundSource.MASTER, 0.4f, 1.4f);
                }
                case INTEREST -> {
                    for (ServerPlayer p : online()) {
                        if (game.accountOf(slotOf(p.m_20148_())) == e.id()) {
                            p.m_213846_(Component.m_237110_("td.rkdcommand.msg.interest", (int) e.value())
                                    .m_130940_(ChatFormatting.GOLD));
                        }
                    }
                }
                case BONUS -> {
                    for (ServerPlayer p : online()) {
                        p.m_213846_(Component.m_237110_("td.rkdcommand.msg.bonus", names.get(e.other()),
                                (int) e.value()).m_130940_(ChatFormatting.GOLD));
                    }
                }
                case POWERUP -> {
                    for (ServerPlayer p : online()) {
                        p.m_213846_(Component.m_237110_("td.rkdcommand.msg.powerup",
                                names.get(Math.min(e.other(), names.size() - 1)),
                                Component.m_237115_("td.rkdcommand.powerup." + e.key()), (int) e.value())
                                .m_130940_(ChatFormatting.LIGHT_PURPLE));
                    }
                }
                default -> {
                }
            }
        }
        if (killed != null) {
            for (int cid : killed) {
                TdCreepEntity ent = entities.remove(cid);
                // A dying entity lingers for 14 ticks with the dying flag and zero health before
                // `syncCreeps` discards it.
                if (ent != null) { ent.dying = 14; ent.setFlags(ent.flags() | TdCreepEntity.F_DYING); ent.setHp(0); dying.add(ent); }
            }
        }
    }

    /**
     * New entries are ignored once more than 600 are queued, so one packet holds at most 601. Bit
     * 2 of the event flags becomes the packet's boolean.
     */
    private void addFx(TdGame.Event e, int fxIdx) {
        if (fx.size() > 600) return; // cap the fx packet
        fx.add(new TdNet.FxEvent(e.type().ordinal(), fxIdx, e.x(), e.y(), e.x2(), e.y2(),
                e.value(), (e.flags() & 2) != 0, e.air()));
    }

    /**
     * Ground creeps are shifted sideways by `lateral` along the normal `(-hy, hx)` of their
     * heading. Heading (0, 1) with lateral 0.5 gives a shift of (-0.5, 0). The yaw `atan2(-hx,
     * hy)` is 0 degrees for heading (0, 1) and -90 for (1, 0). Adding `id * 7` to the bob phase
     * keeps air creeps from bobbing in step.
     */
    private void syncCreeps(ServerLevel level) {
        Set<Integer> alive = new HashSet<>();
        for (TdGame.Creep c : game.creeps) {
            alive.add(c.id);
            TdCreepEntity e = entities.get(c.id);
            double lx = c.air() ? 0 : -c.hy * c.lateral;
            double ly = c.air() ? 0 : c.hx * c.lateral;
            double x = wx(c.x + lx), z = wz(c.y + ly);
            double y = floorY + 1 + (c.air() ? AIR_HEIGHT + Math.sin((ticks + c.id * 7) * 0.08) * 0.3 : 0);
            float yaw = (float) Math.toDegrees(Math.atan2(-c.hx, c.hy));
            if (e == null) {
                // A dead creep's entity is in dying, so none is spawned for it.
                if (c.dead) continue;
                e = TdRegistry.CREEP.get().m_20615_(level);
                // If the entity cannot be created, the creep is simply not shown and the spawn is
                // retried next tick.
                if (e == null) continue;
                e.creepId = c.id;
                e.setCreep(c.def.id);
                e.m_7678_(x, y, z, yaw, 0);
                level.m_7967_(e);
                entities.put(c.id, e);
            } else {
                e.m_6034_(x, y, z);
                e.m_146922_(yaw);
            }
            // Flags are rebuilt from scratch every tick, so an expired slow or poison clears on
            // the client without extra bookkeeping.
            int f = 0;
            if (c.slowTime > 0) f |= TdCreepEntity.F_SLOW;
            if (c.poisonTime > 0) f |= TdCreepEntity.F_POISON;
            if (c.reviveTime > 0) f |= TdCreepEntity.F_DOWN;
            if (c.def.boss) f |= TdCreepEntity.F_BOSS;
            if (c.air()) f |= TdCreepEntity.F_AIR;
            if (c.def.immune) f |= TdCreepEntity.F_IMMUNE;
            e.setFlags(f);
            e.setHp((float) c.hpFraction());
        }
        // `alive` holds every creep still in the simulation list, dead or not, so entities and
        // bars are kept until the creep leaves that list.
        bossBars(alive);
        // Entities of creeps that left the simulation without a kill event.
        for (Iterator<Map.Entry<Integer, TdCreepEntity>> it = entities.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, TdCreepEntity> en = it.next();
            if (alive.contains(en.getKey())) continue;
            TdCreepEntity e = en.getValue();
            level.m_8767_(ParticleTypes.f_123789_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 20, 0.3, 0.6, 0.3, 0.05);
            e.m_146870_();
            it.remove();
        }
        // Death animation: air creeps sink towards the floor, then poof.
        for (Iterator<TdCreepEntity> it = dying.iterator(); it.hasNext(); ) {
            TdCreepEntity e = it.next();
            // Over 14 ticks an air creep can sink up to 4.9 blocks, about its hover height, but
            // never below `floorY + 1`.
            if (e.has(TdCreepEntity.F_AIR)) e.m_6034_(e.m_20185_(), Math.max(floorY + 1, e.m_20186_() - 0.35), e.m_20189_());
            if (--e.dying <= 0) {
                level.m_8767_(ParticleTypes.f_123759_, e.m_20185_(), e.m_20186_() + 0.5, e.m_20189_(), 6, 0.3, 0.3, 0.3, 0.02);
                e.m_146870_();
                it.remove();
            }
        }
    }

    /**
     * Bars are created the first time a living boss is seen. Progress is pushed only when it moves
     * by more than 0.002, which avoids a client update on every tick. Missing online players are
     * attached each tick, which covers late joiners. A boss that is dead but still in the creep
     * list keeps its bar and stops updating; the bar is removed only once the id is gone from
     * `alive`.
     */
    private void bossBars(Set<Integer> alive) {
        for (TdGame.Creep c : game.creeps) {
            if (!c.def.boss || c.dead) continue;
            ServerBossEvent bar = bossBars.get(c.id);
            if (bar == null) {
                bar = new ServerBossEvent(Component.m_237115_("td.rkdcommand.creep." + c.def.id)
                        .m_130940_(ChatFormatting.GOLD), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
                bossBars.put(c.id, bar);
            }
            float f = (float) c.hpFraction();
            if (Math.abs(bar.m_142717_() - f) > 0.002f) bar.m_142711_(f);
            for (ServerPlayer p : online()) if (!bar.m_8324_().contains(p)) bar.m_6543_(p);
        }
        for (Iterator<Map.Entry<Integer, ServerBossEvent>> it = bossBars.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, ServerBossEvent> en = it.next();
            if (alive.contains(en.getKey())) continue;
            en.getValue().m_7706_();
            it.remove();
        }
    }

    // ----- packets -----

    TdNet.Towers towersPacket() {
        List<TdNet.TowerInfo> l = new ArrayList<>();
        if (game != null) {
            for (TdGame.Tower t : game.towers.values()) {
                l.add(new TdNet.TowerInfo(t.id, t.def.id, t.level, t.x, t.y, t.owner, t.builder,
                        t.targeting.ordinal(), t.invested, game.refund(t), t.kills, (long) t.damageDone,
                        t.branch, t.crystals[0] | t.crystals[1] << 4 | t.crystals[2] << 8,
                        t.module == null ? "" : t.module.id()));
            }
        }
        return new TdNet.Towers(l);
    }

    /**
     * Interest is floor(gold × rate) capped for the next wave, and is shown only when another wave
     * follows wave 1 or later. Next-wave groups are merged per creep id: (a, 5), (b, 3), (a, 2)
     * gives `nc = [a, b]` and `nn = [7, 3]`. The early-call bonus for timer 10, next wave 3 and
     * bounty growth 0.5 is round(10 × 0.5 × 3.5) = 18. Cooldowns and the timer are sent in ticks,
     * rounded up, and a negative timer is sent as -1.
     */
    TdNet.Hud hud(ServerPlayer p) {
        int slot = Math.max(0, slotOf(p.m_20148_()));
        TdGame g = game;
        TdGame.Account a = g.account(slot);
        int next = g.wave + 1;
        int interest = g.hasNextWave() && g.wave >= 1
                ? (int) Math.min(Math.floor(a.gold * g.interestRate(a)), g.interestCap(a, next)) : 0;
        List<String> nc = new ArrayList<>();
        List<Integer> nn = new ArrayList<>();
        TdData.WaveDef nw = g.nextWaveDef();
        if (nw != null) {
            for (TdData.Group gr : nw.groups) {
                int k = nc.indexOf(gr.creep);
                if (k >= 0) nn.set(k, nn.get(k) + gr.count);
                else { nc.add(gr.creep); nn.add(gr.count); }
            }
        }
        int bonus = g.timer > 0 && g.hasNextWave() ? (int) Math.round(g.timer * 0.5 * (2 + next * rules.bountyGrowth)) : 0;
        int[] pu = new int[PowerUp.values().length];
        for (PowerUp u : PowerUp.values()) pu[u.ordinal()] = a.level(u);
        int[] cd = new int[Ability.values().length];
        TdGame.PlayerStats ps = g.stats(slot);
        for (Ability ab : Ability.values()) cd[ab.ordinal()] = (int) Math.ceil(ps.cooldown[ab.ordinal()] * 20);
        int timer = g.timer < 0 ? -1 : (int) Math.ceil(g.timer * 20);
        return new TdNet.Hud(g.wave, g.totalWaves(), timer, g.lives, rules.lives, a.gold, interest,
                g.creeps.size(), g.kills, g.leaks, rules.autoStart, g.paused,
                g.phase.ordinal(), rules.difficulty.id(), pu, cd, nc, nn,
                nw != null && nw.boss, bonus, rules.players, rules.goldMode.ordinal(),
                g.lastTickNanos / 1_000_000f, g.pendingCount(),
                g.hasNextWave() ? rules.waveGold(next) : 0, danger);
    }

    /**
     * Research levels are flattened three per tower id in `towerIds` order, so tower i, branch k
     * is at index `i * 3 + k`. Bag counts are indexed by `ShopItem` ordinal, and unowned items
     * stay 0.
     */
    TdNet.Shop shop(ServerPlayer p) {
        int slot = Math.max(0, slotOf(p.m_20148_()));
        TdGame.Account a = game.account(slot);
        List<String> ids = new ArrayList<>(game.towerIds);
        int[] res = new int[ids.size() * 3];
        for (int i = 0; i < ids.size(); i++) {
            for (int k = 0; k < 3; k++) res[i * 3 + k] = a.research(ids.get(i), k);
        }
        int[] bag = new int[ShopItem.values().length];
        for (java.util.Map.Entry<ShopItem, Integer> en : game.stats(slot).bag.entrySet()) {
            bag[en.getKey().ordinal()] = en.getValue();
        }
        return new TdNet.Shop(ids, res, new ArrayList<>(a.relics), new ArrayList<>(a.offer),
                game.rerollPrice(a), bag, (float) game.overdriveLeft, (float) a.goldBoostLeft);
    }

    /**
     * Each online player contributes three floats: x and z in field cell units, then yaw. Index i
     * in `pos` belongs to name i.
     */
    TdNet.Builders builders() {
        List<String> n = new ArrayList<>();
        List<ServerPlayer> on = online();
        float[] pos = new float[on.size() * 3];
        for (int i = 0; i < on.size(); i++) {
            ServerPlayer p = on.get(i);
            n.add(p.m_36316_().getName());
            pos[i * 3] = (float) ((p.m_20185_() - fx0) / TdField.CELL);
            pos[i * 3 + 1] = (float) ((p.m_20189_() - fz0) / TdField.CELL);
            pos[i * 3 + 2] = p.m_146908_();
        }
        return new TdNet.Builders(n, pos);
    }

    /**
     * Counts waves cleared as the current wave on a win and one fewer on a loss, never below 0, so
     * a loss at wave 7 counts 6. The MVP slot is the first player with the most damage, and the
     * MVP flag counts only when there is more than one player. Per-player stats and the MVP scan
     * include players who have left, while rewards, fireworks and packets go only to those still
     * online.
     */
    private void end() {
        state = State.ENDED;
        // `RETURN_DELAY` is in seconds, and the timer counts ticks.
        endTimer = TdConfig.RETURN_DELAY.get() * 20;
        boolean won = game.phase == TdGame.Phase.WON;
        TdGame.Tower mvp = game.mvp();
        int earned = 0;
        for (TdGame.Account a : game.accounts) earned += a.earned;
        List<TdNet.PlayerStat> ps = new ArrayList<>();
        for (int i = 0; i < players.size(); i++) {
            TdGame.PlayerStats s = game.stats(i);
            ps.add(new TdNet.PlayerStat(names.get(i), s.kills, s.built, s.damage));
        }
        TdNet.End pk = new TdNet.End(won, game.wave, game.totalWaves(), game.lives, game.kills, game.leaks,
                (int) game.time, earned, game.towers.size(), mvp == null ? "" : mvp.def.id,
                mvp == null ? 0 : mvp.level, mvp == null ? 0 : (long) mvp.damageDone,
                rules.difficulty.id(), ps, endTimer / 20);
        manager.results.put(id, "td|" + (won ? "won" : "lost") + "|" + game.wave + "|" + game.totalWaves()
                + "|" + game.lives + "|" + game.kills + "|" + rules.difficulty.id());
        int cleared = won ? game.wave : Math.max(0, game.wave - 1);
        int mvpSlot = -1;
        long best = -1;
        for (int i = 0; i < players.size(); i++) {
            if (game.stats(i).damage > best) { best = game.stats(i).damage; mvpSlot = i; }
        }
        if (rules.meta) {
            for (ServerPlayer p : online()) {
                int slot = slotOf(p.m_20148_());
                MetaProfiles.grant(p, new MetaRewards.MatchResult(
                        "td", won, cleared, rules.difficulty.id(), game.stats(slot).kills,
                        slot == mvpSlot && players.size() > 1, rules.fair));
                if (won && "td_victory_fireworks".equals(
                        MetaProfiles.get(p).selected.get("victory"))) fireworks(p);
            }
        }
        for (ServerPlayer p : online()) {
            TdNet.send(p, hud(p));
            TdNet.send(p, pk);
            title(p, Component.m_237115_(won ? "td.rkdcommand.msg.won" : "td.rkdcommand.msg.lost")
                            .m_130940_(won ? ChatFormatting.GOLD : ChatFormatting.DARK_RED),
                    Component.m_237110_("td.rkdcommand.msg.end_sub", game.wave, game.kills, game.leaks));
            p.m_6330_(won ? SoundEvents.f_12496_ : SoundEvents.f_12556_, SoundSource.MASTER, won ? 1.0f : 0.5f, 1.0f);
        }
        RkdCommand.LOGGER.info("[RKD] Command TD #{} ended: {} at wave {} (lives {}, kills {}, leaks {}, {} s)",
                id, won ? "won" : "lost", game.wave, game.lives, game.kills, game.leaks, (int) game.time);
    }

    /**
     * Six rockets spread 2 blocks apart from x − 6 to x + 4, placed 4 blocks toward negative z
     * from the player. Explosion types cycle through 0..4 and then repeat 0, and each rocket gets
     * flight duration 1.
     */
    private void fireworks(ServerPlayer p) {
        ServerLevel level = level();
        for (int i = 0; i < 6; i++) {
            ItemStack rocket = new ItemStack(Items.f_42688_);
            CompoundTag ex = new CompoundTag();
            ex.m_128344_("Type", (byte) (i % 5));
            ex.m_128385_("Colors", new int[]{0x2EC4B6, 0xFFD34D, 0xFF5A52});
            ListTag list = new ListTag();
            list.add(ex);
            CompoundTag fw = new CompoundTag();
            fw.m_128365_("Explosions", list);
            fw.m_128344_("Flight", (byte) 1);
            rocket.m_41784_().m_128365_("Fireworks", fw);
            level.m_7967_(new FireworkRocketEntity(level, p.m_20185_() + (i - 3) * 2, p.m_20186_(),
                    p.m_20189_() - 4, rocket));
        }
    }

    // ----- misc -----

    static void title(ServerPlayer p, Component title, Component sub) {
        p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(8, 50, 15));
        p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(sub));
        p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    /** Handles a client action from a player of this match. */
    void action(ServerPlayer p, TdNet.Action m) {
        int slot = slotOf(p.m_20148_());
        if (slot < 0 || game == null) return;
        TdNet.Kind kind = TdNet.Kind.values()[Math.max(0, Math.min(TdNet.Kind.values().length - 1, m.kind()))];
        if (kind == TdNet.Kind.LEAVE) {
            manager.leave(p);
            return;
        }
        if (state != State.RUNNING) return; // results screen: only leaving, handled above
        int before = game.events.size();
        TdGame.Result r;
        SoundEvent ok = SoundEvents.f_12490_.m_203334_();
        switch (kind) {
            case PLACE -> {
                r = game.place(slot, m.s(), m.a(), m.b());
                ok = SoundEvents.f_12635_;
            }
            case UPGRADE -> {
                r = game.upgrade(slot, m.a(), m.b());
                ok = SoundEvents.f_12275_;
            }
            case RESEARCH -> {
                r = game.buyResearch(slot, m.s(), m.a());
                ok = SoundEvents.f_11887_;
            }
            case SELL_RESEARCH -> r = game.sellResearch(slot, m.s(), m.a());
            case SELL_POWERUP -> {
                try { r = game.sellPowerUp(slot, PowerUp.byId(m.s())); }
                catch (IllegalArgumentException e) { r = TdGame.Result.UNKNOWN; }
            }
            case RELIC_PICK -> {
                r = game.pickRelic(slot, m.a());
                ok = SoundEvents.f_12513_;
            }
            case RELIC_REROLL -> r = game.rerollRelics(slot);
            case BUY_ITEM, SELL_ITEM, USE_ITEM -> {
                ShopItem item;
                try { item = ShopItem.byId(m.s()); }
                catch (IllegalArgumentException e) { return; }
                r = kind == TdNet.Kind.BUY_ITEM ? game.buyItem(slot, item)
                        : kind == TdNet.Kind.SELL_ITEM ? game.sellItem(slot, item)
                        : game.useItem(slot, item, m.a());
                ok = kind == TdNet.Kind.USE_ITEM ? SoundEvents.f_11739_ : SoundEvents.f_11871_;
            }
            case PING -> {
                // Ping and teleport coordinates arrive as hundredths of a cell, so 250 means cell
                // 2.5. The slot's team chat colour is used, or white when it has none. Ping and
                // teleport return early, without a result sound or HUD refresh.
                float x = m.a() / 100f, y = m.b() / 100f;
                int color = Teams.CHAT[Math.max(0, slot) % 8].m_126665_() == null
                        ? 0xFFFFFF : Teams.CHAT[Math.max(0, slot) % 8].m_126665_();
                TdNet.Ping pk = new TdNet.Ping(x, y, p.m_36316_().getName(), color);
                for (ServerPlayer o : online()) {
                    TdNet.send(o, pk);
                    o.m_6330_(SoundEvents.f_12216_.m_203334_(), SoundSource.MASTER, 0.6f, 1.6f);
                }
                level().m_8767_(ParticleTypes.f_123810_, wx(x), floorY + 2, wz(y), 25, 0.2, 3.0, 0.2, 0.02);
                return;
            }
            case TELEPORT -> {
                // Warp above a cell and keep flying.
                double x = Math.max(mapX, Math.min(mapX + field.mapSize - 1, wx(m.a() / 100.0)));
                double z = Math.max(mapZ, Math.min(mapZ + field.mapSize - 1, wz(m.b() / 100.0)));
                p.m_150110_().f_35935_ = true;
                p.m_6885_();
                p.m_8999_(level(), x, floorY + 12, z, p.m_146908_(), 60f);
                return;
            }
            case SELL -> {
                r = game.sell(slot, m.a());
                ok = SoundEvents.f_11871_;
            }
            case TARGET -> r = game.setTargeting(slot, m.a(),
                    TdGame.Targeting.values()[Math.floorMod(m.b(), TdGame.Targeting.values().length)]);
            case NEXT_WAVE -> r = game.callNextWave(slot);
            case POWERUP -> {
                try { r = game.buyPowerUp(slot, PowerUp.byId(m.s())); }
                catch (IllegalArgumentException e) { r = TdGame.Result.UNKNOWN; }
                ok = SoundEvents.f_11887_;
            }
            case ABILITY -> {
                Ability ab;
                try { ab = Ability.byId(m.s()); }
                catch (IllegalArgumentException e) { return; }
                // a<0: cast on the position of the creep closest to the exit.
                double x = m.a() / 100.0, y = m.b() / 100.0;
                // A negative `a` aims at the creep with the least path remaining, using simulation
                // coordinates directly. With no creeps the raw, negative coordinates are passed on
                // unchanged.
                if (m.a() < 0) {
                    TdGame.Creep best = null;
                    for (TdGame.Creep c : game.creeps) {
                        if (best == null || game.remaining(c) < game.remaining(best)) best = c;
                    }
                    if (best != null) { x = best.x; y = best.y; }
                }
                r = game.useAbility(slot, ab, x, y);
                ok = ab == Ability.METEOR ? SoundEvents.f_11913_ : SoundEvents.f_11983_;
            }
            case PAUSE -> {
                // Any player can toggle pause or auto-start for the whole match.
                game.paused = !game.paused;
                for (ServerPlayer o : online()) {
                    o.m_213846_(Component.m_237110_(game.paused ? "td.rkdcommand.msg.paused" : "td.rkdcommand.msg.resumed",
                            p.m_36316_().getName()));
                }
                r = TdGame.Result.OK;
            }
            case AUTO -> {
                rules.autoStart = !rules.autoStart;
                for (ServerPlayer o : online()) {
                    o.m_213846_(Component.m_237115_(rules.autoStart ? "td.rkdcommand.msg.auto_on" : "td.rkdcommand.msg.auto_off"));
                }
                r = TdGame.Result.OK;
            }
            default -> r = TdGame.Result.UNKNOWN;
        }
        // A success plays the kind-specific sound. Events added by this action are copied out and
        // handled now, so their blocks and effects do not wait for the next tick; that copy goes
        // only to players, not spectators. Towers are flagged for the next sync and the acting
        // player gets a fresh HUD.
        if (r == TdGame.Result.OK) {
            p.m_6330_(ok, SoundSource.PLAYERS, 0.6f, 1.0f);
            // Handle the events caused by this action right away.
            if (game.events.size() > before) {
                List<TdGame.Event> fresh = new ArrayList<>(game.events.subList(before, game.events.size()));
                handleEvents(level(), fresh);
                if (!fx.isEmpty()) {
                    TdNet.Fx pk = new TdNet.Fx(new ArrayList<>(fx));
                    for (ServerPlayer o : online()) TdNet.send(o, pk);
                    fx.clear();
                }
            }
            towersDirty = true;
            TdNet.send(p, hud(p));
        } else {
            // A failure shows the result's name, lower-cased, as a localisation key; for example
            // UNKNOWN becomes `td.rkdcommand.result.unknown`.
            p.m_5661_(Component.m_237115_("td.rkdcommand.result." + r.name().toLowerCase(Locale.ROOT))
                    .m_130940_(ChatFormatting.RED), true);
            p.m_6330_(SoundEvents.f_12507_, SoundSource.PLAYERS, 0.5f, 1.2f);
        }
    }
}
