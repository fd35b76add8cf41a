/*
 * Runs one match in one arena parcel: it keeps the members, buildings, units and open minigame
 * sessions, and moves the match through the phases GENERATING, RUNNING, ENDED and DONE. Each
 * tick() call advances the phase machine. While running, runningTick handles due respawns, unit
 * production, repairs, ore income, conquest scoring, HUD updates and the winner check, each on its
 * own tick interval. Player requests (join, place, buildingAction, order, minigame press and
 * result) are checked against membership, phase and team before they change the shared state. end
 * announces the result and sets a return countdown, after which finish restores inventories,
 * removes units and can reset the parcel. The tick counter is the shared clock for respawns,
 * protection, cooldowns and the countdown.
 */
package de.peldedor.command.battle;

import de.peldedor.command.RkdCommand;
import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.arena.ParcelPlans;
import de.peldedor.command.arena.ParcelRecord;
import de.peldedor.command.arena.Parcels;
import de.peldedor.command.item.EngineerToolItem;
import de.peldedor.command.play.CaptureRecord;
import de.peldedor.command.play.CaptureRegistry;
import de.peldedor.command.play.Teams;
import de.peldedor.command.sim.battle.BattleScore;
import de.peldedor.command.sim.battle.BattleSettings;
import de.peldedor.command.sim.battle.BuildingState;
import de.peldedor.command.sim.battle.BuildingType;
import de.peldedor.command.sim.battle.Economy;
import de.peldedor.command.sim.battle.Minigames;
import de.peldedor.command.sim.battle.UnitKind;
import de.peldedor.command.sim.map.MapOptions;
import de.peldedor.command.sim.map.MapPlan;
import de.peldedor.command.td.mc.TdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * One battle in one parcel: players, buildings, units and rules of the match.
 */
public final class Battle {
    /**
     * Phases only move forward here: GENERATING until the parcel record turns ACTIVE, RUNNING
     * until a winner is found or end is called, ENDED for the return countdown, and DONE after
     * finish; tick does nothing in DONE.
     */
    public enum Phase { GENERATING, RUNNING, ENDED, DONE }

    /** Spieler im Spiel. Uuid kann offline sein. */
    static final class Member {
        final UUID id;
        String name;
        int team;
        boolean entered;         // ist die Kampfausrüstung angeschnallt?
        int respawnAt = -1;      // Spieltick; < 0: lebendig
        /**
         * Battle tick up to which the player is shielded; a spawn sets it to tick plus the
         * configured protection, and attacked pulls it back to the current tick.
         */
        int protectedUntil;
        int lastHit;
        Member(UUID id, String name, int team) { this.id = id; this.name = name; this.team = team; }
    }

    /** Läuft ein Mini-Spiel für einen Spieler, dann ist das der Einsatz. */
    static final class MinigameSession {
        final int id;
        final UUID player;
        final Minigames.Type type;
        final int building;
        final long seed;
        /**
         * Timing uses System.nanoTime, so elapsedMs measures wall time rather than battle ticks;
         * testMinigame backdates this field to simulate a given run length.
         */
        long startNanos = System.nanoTime();
        // vom Server gemessene Tastendrücke in ms seit Start (nur Rhythmus)
        final List<Integer> serverPress = new ArrayList<>();

        MinigameSession(int id, UUID player, Minigames.Type type, int building, long seed) {
            this.id = id; this.player = player; this.type = type; this.building = building; this.seed = seed;
        }
        /**
         * Integer division truncates: 2_999_999 ns elapsed gives 2 ms.
         */
        long elapsedMs() { return (System.nanoTime() - startNanos) / 1_000_000L; }
    }

    public final int id;
    public final BattleSettings settings;
    /**
     * -1 means no parcel assigned yet; plan(), inParcel and finish treat a negative value as
     * having no map.
     */
    public int parcel = -1;
    public Phase phase = Phase.GENERATING;

    final MapOptions map;
    final MinecraftServer server;
    public final int teams;

    final Map<UUID, Member> members = new LinkedHashMap<>();
    public final BattleScore score;
    public final Economy economy;
    public final List<BattleBuilding> buildings = new ArrayList<>();
    /**
     * Building ids start at 1 and only increase, so an id from a destroyed building is never
     * reused and building(bid) returns null for it.
     */
    int nextBuildingId = 1;
    /**
     * Positions are stored as longs through rememberPlaced and looked up or dropped through
     * wasPlaced and forgetPlaced.
     */
    final Set<Long> placed = new HashSet<>();
    /**
     * Units spawned by this battle; dead or removed ones are pruned at the start of each running
     * tick and in unitDied.
     */
    final List<BattleUnit> units = new ArrayList<>();

    /**
     * Battle clock in ticks, reset to 0 by activate; respawnAt, protectedUntil, endTick and
     * minigame cooldowns are all counted on this clock.
     */
    public int tick;
    int endTick;
    /**
     * -1 while undecided; end stores the winning team index, or 99 for a draw.
     */
    public int winner = -1;
    /**
     * One flag per team, set when a team gets an entered player or an HQ through ensureHqPublic;
     * it is passed to the winner check and packed into the HUD bitmask.
     */
    final boolean[] present;
    /**
     * Minutes converted at 20 ticks per second: 15 minutes gives 15 × 60 × 20 = 18000 ticks; a
     * value of 0 means runningTick never reports time up and the HUD shows no time limit.
     */
    final int timeLimitTicks;

    /**
     * At most one open session per player: starting a new one replaces the old one, and stale ones
     * expire in runningTick.
     */
    final Map<UUID, MinigameSession> minigames = new HashMap<>();
    /**
     * Tick from which each player may start the next minigame; written only after a valid result.
     */
    final Map<UUID, Integer> minigameReady = new HashMap<>();
    int nextSession = 1;

    /**
     * Receives every broadcast and is handed on to parcel resets, so it sees the output even when
     * no member is online.
     */
    final Consumer<Component> log;

    /**
     * The team count comes from the map options, and score, economy and present are all sized from
     * it, so every team index used later must be below map.teams.
     */
    Battle(int id, BattleSettings settings, MapOptions map, MinecraftServer server,
           Consumer<Component> log) {
        this.id = id;
        this.settings = settings;
        this.map = map;
        this.server = server;
        this.log = log;
        this.teams = map.teams;
        this.score = new BattleScore(settings.mode, teams);
        this.economy = new Economy(teams, settings.startOre);
        this.present = new boolean[teams];
        this.timeLimitTicks = settings.effectiveMinutes() * 60 * 20;
    }

    /**
     * Null when no ArenaManager exists; most methods use the result without a check, so they
     * expect the arena to be loaded.
     */
    public ServerLevel level() { return ArenaManager.get() == null ? null : ArenaManager.get().arena(); }
    MapPlan plan() { return parcel < 0 ? null : ParcelPlans.get(parcel); }

    public boolean isMember(UUID id) { return members.containsKey(id); }
    /**
     * -1 for non-members never matches a real team, so team comparisons by callers skip them.
     */
    public int memberTeam(UUID id) { var m = members.get(id); return m == null ? -1 : m.team; }
    public List<UUID> memberIds() { return new ArrayList<>(members.keySet()); }

    /**
     * Resolves each member through BattleManager and drops those not found, keeping the member
     * map's insertion order.
     */
    List<ServerPlayer> online() {
        List<ServerPlayer> l = new ArrayList<>();
        for (Member m : members.values()) {
            ServerPlayer p = BattleManager.player(server, m.id);
            if (p != null) l.add(p);
        }
        return l;
    }

    /* ---------- Rollen & Ziele ---------- */

    /** Team eines Kampfteilnehmers (Spieler oder Unit), -1 für Unbeteiligte. */
    public int teamOf(Entity e) {
        // Units count only for the battle whose id they carry; players count only when they are
        // members, have entered, and their level passes ArenaManager.inArena, so a member standing
        // elsewhere is treated as a non-participant.
        if (e instanceof BattleUnit u) return u.battleId == id ? u.team() : -1;
        if (e instanceof Player p) {
            Member m = members.get(p.m_20148_());
            return m != null && m.entered && ArenaManager.inArena(p.m_9236_()) ? m.team : -1;
        }
        return -1;
    }

    /**
     * Rejects non-participants (-1), the asking team itself and entities that fail the liveness
     * check; a player target is also excluded while isProtected holds, which covers players
     * waiting to respawn as well as fresh spawns.
     */
    public boolean isEnemy(int team, Entity e) {
        int t = teamOf(e);
        if (t < 0 || t == team || !e.m_6084_()) return false;
        if (e instanceof ServerPlayer p) return !p.m_5833_() && !isProtected(p);
        return true;
    }

    public boolean isProtected(ServerPlayer p) {
        Member m = members.get(p.m_20148_());
        // Example: a spawn at tick 100 with 60 ticks of protection sets protectedUntil to 160, so
        // the player is protected up to and including tick 159.
        return m != null && (m.respawnAt >= 0 || tick < m.protectedUntil);
    }

    public boolean isDead(ServerPlayer p) {
        Member m = members.get(p.m_20148_());
        return m != null && m.respawnAt >= 0;
    }

    public BattleBuilding building(int bid) {
        for (BattleBuilding b : buildings) if (b.id == bid) return b;
        return null;
    }

    public BattleBuilding buildingAt(BlockPos p) {
        for (BattleBuilding b : buildings) if (b.contains(p)) return b;
        return null;
    }

    /** Nächstes feindliches Gebäude in Reichweite. */
    public BattleBuilding enemyBuildingNear(int team, Vec3 pos, double range) {
        // Because the best distance starts at range, only buildings strictly closer than range
        // qualify; on equal distances the first in list order wins.
        BattleBuilding best = null;
        double bd = range;
        for (BattleBuilding b : buildings) {
            if (b.team() == team || b.state.destroyed()) continue;
            double d = b.distanceTo(pos);
            if (d < bd) { bd = d; best = b; }
        }
        return best;
    }

    public int unitCount(int team) {
        int n = 0;
        // Counts only living units, so dead ones still in the list before pruning do not block
        // production.
        for (BattleUnit u : units) if (u.m_6084_() && u.team() == team) n++;
        return n;
    }

    /**
     * Returns the backing list itself, so callers see units added and pruned later.
     */
    public List<BattleUnit> units() { return units; }

    static Component teamName(int t) {
        // The colour index wraps at 8, so team 9 shares the colour of team 1, while the
        // translation key uses the raw number.
        return Component.m_237115_("team.rkdcommand.%d".formatted(t))
                .m_130940_(Teams.CHAT[t % 8]);
    }

    void broadcast(Component msg) {
        // Goes to online members only, then once to the log.
        for (ServerPlayer p : online()) p.m_213846_(msg);
        log.accept(msg);
    }

    /* ---------- Beitritt / Abgang ---------- */

    /** Team < 0: bisheriges Team, sonst das kleinste. */
    public Component join(ServerPlayer p, int team) {
        // Returns null on success and a message component explaining a refusal otherwise; the
        // checks run in order: battle over, open TdManager session, team index too large.
        if (phase == Phase.ENDED || phase == Phase.DONE) {
            return Component.m_237115_("message.rkdcommand.battle.over");
        }
        if (TdManager.get() != null && TdManager.get().sessionOf(p.m_20148_()) != null) {
            return Component.m_237115_("message.rkdcommand.battle.in_td");
        }
        if (team >= teams) return Component.m_237110_("message.rkdcommand.battle.bad_team", teams);

        Member m = members.get(p.m_20148_());
        // A negative team keeps a returning member's team; a new member goes to the team with the
        // fewest members.
        if (team < 0) team = m != null ? m.team : smallestTeam();
        // Joining the same team again after entering does nothing, so there is no second join
        // message and no respawn.
        if (m != null && m.team == team && m.entered) return null;

        if (m == null) {
            m = new Member(p.m_20148_(), p.m_36316_().getName(), team);
            members.put(p.m_20148_(), m);
        }
        // For an existing member this switches the team, and the stats entry is registered again
        // under the new team.
        m.team = team;
        score.stats(p.m_20148_(), m.name, team);
        Teams.join(p, team);
        broadcast(Component.m_237110_("message.rkdcommand.battle.joined", p.m_5446_(), teamName(team)));
        // While running, a member who has already entered is respawned at the new team's start,
        // and one who has not goes through enter; during GENERATING nothing more happens, and
        // activate enters online members later.
        if (phase == Phase.RUNNING) {
            if (m.entered) { present[team] = true; if (settings.rts) ensureHq(team); respawnNow(p, m); }
            else enter(p, m);
        }
        return null;
    }

    /**
     * Counts every member, offline and not yet entered ones included; ties go to the lowest index,
     * so counts [2, 1, 1] give team 1.
     */
    int smallestTeam() {
        int[] n = new int[teams];
        for (Member m : members.values()) n[m.team]++;
        int best = 0;
        for (int t = 1; t < teams; t++) if (n[t] < n[best]) best = t;
        return best;
    }

    /** Geht ins Spiel: Inventar zur Seite, Kampfausrüstung an, Leben nachfüllen. */
    void enter(ServerPlayer p, Member m) {
        // If the stash cannot be saved the player stays a non-entered member and is told so;
        // nothing else changes.
        if (!BattleStash.save(p, id)) {
            p.m_213846_(Component.m_237115_("message.rkdcommand.battle.stash_failed"));
            return;
        }
        m.entered = true;
        present[m.team] = true;
        // The HQ is placed before respawnNow, so spawnPos already sees it and does not spawn the
        // player inside it.
        if (settings.rts) ensureHq(m.team);
        p.m_8127_();
        p.m_21219_();
        Loadouts.equip(p, m.team, settings.rts);
        respawnNow(p, m);
        p.m_213846_(Component.m_237110_("message.rkdcommand.battle.welcome",
                Component.m_237115_("battle.rkdcommand.mode." + settings.mode.id()),
                teamName(m.team)));
        if (settings.rts) p.m_213846_(Component.m_237115_("message.rkdcommand.battle.rts_hint"));
    }

    /** Verlässt das Spiel (freiwillig, Tod ist kein Abgang). */
    public void leave(ServerPlayer p) {
        // Member and minigame entries are removed first, so the broadcast below reaches only the
        // remaining members; the stash is restored only if the player had entered.
        Member m = members.remove(p.m_20148_());
        minigames.remove(p.m_20148_());
        Teams.leave(p);
        if (m != null && m.entered) BattleStash.restore(p);
        BattleNet.send(p, BattleNet.Hud.NONE);
        // A non-member still gets the team cleared and the HUD reset, but no message goes out.
        if (m != null) broadcast(Component.m_237110_("message.rkdcommand.battle.left", p.m_5446_()));
    }

    /** Startposition des Teams, leicht gestreut, nie im Gebäude, nie unter dem Startpunkt. */
    BlockPos spawnPos(int team) {
        // Needs ArenaManager and a start position for the team. The scattered point falls back to
        // the exact start when it or the block above lies in a building.
        ServerLevel level = level();
        BlockPos s = ArenaManager.get().startPos(parcel, team);
        int dx = level.f_46441_.m_188503_(7) - 3;
        int dz = level.f_46441_.m_188503_(7) - 3;
        BlockPos p = s.m_7918_(dx, 0, dz);
        if (buildingAt(p) != null || buildingAt(p.m_7494_()) != null) p = s;
        // The height comes from the heightmap, but it is raised to the start's y if lower, so a
        // spawn is never placed below the start point.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.m_123341_(), p.m_123343_());
        return new BlockPos(p.m_123341_(), Math.max(y, s.m_123342_()), p.m_123343_());
    }

    /**
     * Clears the death marker and restarts protection from the current tick before the teleport;
     * the player lands 0.1 above the block centre, facing the parcel centre.
     */
    void respawnNow(ServerPlayer p, Member m) {
        ServerLevel level = level();
        m.respawnAt = -1;
        m.protectedUntil = tick + BattleConfig.SPAWN_PROTECTION_TICKS.get();

        BlockPos sp = spawnPos(m.team);
        p.m_143403_(GameType.SURVIVAL);
        p.m_8999_(level, sp.m_123341_() + 0.5, sp.m_123342_() + 0.1, sp.m_123343_() + 0.5,
                facingYaw(sp), 10f);
        p.m_21153_(p.m_21233_());
        p.m_36324_().m_38705_(20);
        p.m_36324_().m_38717_(10f);
        p.m_20095_();
        p.f_19789_ = 0f;
        p.m_21219_();

        // Ausrüstung nur bei aktivierter Nachfüllung oder leerem Inventar neu geben
        if (BattleConfig.REFILL_ON_RESPAWN.get() || p.m_150109_().m_7983_()) {
            Loadouts.equip(p, m.team, settings.rts);
        }
        if (BattleConfig.GLOWING.get()) p.m_146915_(true);
        // The effect lasts as many ticks as the protection window; attacked removes it early
        // together with the protection.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
                BattleConfig.SPAWN_PROTECTION_TICKS.get(), 4, false, false, true));
    }

    /**
     * Angle from the point to the parcel centre via atan2(dz, dx), shifted by −90° into Minecraft
     * yaw, where 0 faces +z. Example: centre due east (dz 0, dx > 0) gives 0° − 90° = −90°, facing
     * +x; without a plan it returns 0.
     */
    float facingYaw(BlockPos from) {
        MapPlan plan = plan();
        if (plan == null) return 0f;
        double cx = Parcels.mapX(parcel, plan.size) + plan.size / 2.0;
        double cz = Parcels.mapZ(parcel, plan.size) + plan.size / 2.0;
        return (float) (Math.toDegrees(Math.atan2(cz - from.m_123343_(), cx - from.m_123341_())) - 90);
    }

    /* ---------- Schaden, Tod, Wertung ---------- */

    public void playerDied(ServerPlayer p, DamageSource src) {
        // Deaths of non-members are ignored entirely.
        Member m = members.get(p.m_20148_());
        if (m == null) return;

        // Schuld weitergeben: direkter Angreifer, sonst letzter Kämpfer auf ihm
        Entity killerEntity = src.m_7639_();
        // A missing or self-inflicted source falls back to the credited entity, if that is someone
        // other than the player.
        if (killerEntity == null || killerEntity == p) {
            LivingEntity credit = p.m_21232_();
            if (credit != null && credit != p) killerEntity = credit;
        }

        // kt is -1 when the killer takes no part; killerId is set only for member players, so a
        // unit's kill credits its team but no player.
        int kt = killerEntity == null ? -1 : teamOf(killerEntity);
        UUID killerId = killerEntity instanceof ServerPlayer kp && members.containsKey(kp.m_20148_())
                ? kp.m_20148_() : null;

        // Scoring happens only while RUNNING; the kill feed below goes out in any phase.
        if (phase == Phase.RUNNING) score.kill(killerId, kt, p.m_20148_(), m.team);

        String killerName = killerEntity == null ? "" :
                killerEntity instanceof Player kp1 ? kp1.m_36316_().getName() : killerEntity.m_5446_().getString();
        // Registry id of the killer's held item; empty when the killer holds nothing or is not a
        // living entity.
        String item = killerEntity instanceof LivingEntity le && !le.m_21205_().m_41619_()
                ? BuiltInRegistries.f_257033_.m_7981_(le.m_21205_().m_41720_()).toString() : "";
        BattleNet.Feed feed = new BattleNet.Feed(killerName, kt, m.name, m.team, item);
        for (ServerPlayer o : online()) BattleNet.send(o, feed);

        // kein echter Tod: als Zuschauer bis zum Respawn warten
        p.m_21153_(p.m_21233_());
        p.m_20095_();
        p.m_21219_();
        p.m_21231_().m_19296_();
        p.m_143403_(GameType.SPECTATOR);
        // A player within 5 blocks of the level's minimum height is lifted to 20 blocks above a
        // spawn point of their team.
        if (p.m_20186_() < level().m_141937_() + 5) {
            BlockPos s = spawnPos(m.team);
            p.m_8999_(level(), s.m_123341_(), s.m_123342_() + 20, s.m_123343_(), p.m_146908_(), 60f);
        }
        // The delay comes from BattleScore.respawnTicks with the configured seconds and this
        // player's recorded deaths.
        m.respawnAt = tick + BattleScore.respawnTicks(settings.respawnSeconds,
                score.stats.get(p.m_20148_()).deaths);

        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12322_, SoundSource.PLAYERS, 1f, 1f);
    }

    /** Spieler hat zurückgeschossen/zugeschlagen: Schutz fällt. */
    public void attacked(ServerPlayer attacker) {
        // Setting protectedUntil to the current tick makes tick < protectedUntil false at once;
        // players who are not protected are left untouched.
        Member m = members.get(attacker.m_20148_());
        if (m != null && m.protectedUntil > tick) {
            m.protectedUntil = tick;
            attacker.m_21195_(MobEffects.f_19606_);
        }
    }

    /* ---------- Einheiten ---------- */

    void unitDied(BattleUnit u, DamageSource src) {
        // The unit leaves the list at once; a unit kill is credited only to a player who has a
        // stats entry and whose teamOf differs from the unit's team.
        units.remove(u);
        if (src.m_7639_() instanceof ServerPlayer kp) {
            var s = score.stats.get(kp.m_20148_());
            if (s != null && teamOf(kp) != u.team()) s.unitKills++;
        }
    }

    /* ---------- Gebäude ---------- */

    /** Setzt ein Gebäude zentriert auf (cx, cz). */
    BattleBuilding placeBuilding(BuildingType type, int team, int cx, int cz, int y, Direction front) {
        // The origin is the centre minus the type's half size: half 3 at cx 100 gives origin x 97.
        // The building joins the list only after it has been prepared and stamped into the level;
        // the true passed to addTickets here pairs with the false passed in destroyed and finish.
        ServerLevel level = level();
        BlockPos origin = new BlockPos(cx - type.half(), y, cz - type.half());
        BattleBuilding b = new BattleBuilding(nextBuildingId++, type, team, origin, front);
        b.prepareSite(level);
        b.forceStamp(level);
        b.addTickets(level, true);
        buildings.add(b);
        return b;
    }

    /**
     * Faces the parcel centre along the dominant axis, with a tie going to the z axis. Example:
     * centre 10 blocks east and 4 north of the site gives |10| > |4|, so EAST.
     */
    Direction frontFor(int cx, int cz) {
        MapPlan plan = plan();
        double dx = Parcels.mapX(parcel, plan.size) + plan.size / 2.0 - cx;
        double dz = Parcels.mapZ(parcel, plan.size) + plan.size / 2.0 - cz;
        if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** Warum ein Standort nicht taugt. error == null: geht. */
    record Site(String error, int y, int node) {}

    /** Wertet einen Baustellenplatz aus. */
    Site checkSite(BuildingType type, int team, int cx, int cz, boolean auto) {
        // Checks run in order and the first failure is returned: map, bounds and flags, evenness,
        // overlap with buildings, start points, capture zones, then the mine node or the build
        // radius. The error string is the suffix of a message key that place shows.
        MapPlan plan = plan();
        if (plan == null) return new Site("no_map", 0, -1);
        int mx = Parcels.mapX(parcel, plan.size);
        int mz = Parcels.mapZ(parcel, plan.size);
        int half = type.half();
        // Plan-Flags, die einen Bauplatz sperren
        int bad = 18885915;
        // Mines are tested without the extra 0x100000 bit, so they may stand on cells that carry
        // it.
        if (type != BuildingType.MINE) bad |= 0x100000;

        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        // Scans the footprint plus a one-block margin: half 2 covers cx−3 to cx+3, 7 × 7 = 49
        // cells, and each cell must lie in the plan and at least 3 cells from its edge.
        for (int x = cx - half - 1; x <= cx + half + 1; x++)
        for (int z = cz - half - 1; z <= cz + half + 1; z++) {
            int lx = x - mx, lz = z - mz;
            if (!plan.in(lx, lz) || lx < 3 || lz < 3 || lx >= plan.size - 3 || lz >= plan.size - 3) {
                return new Site("outside", 0, -1);
            }
            int i = plan.idx(lx, lz);
            if ((plan.flags[i] & bad) != 0) return new Site("blocked", 0, -1);
            int h = plan.height[i];
            if (h < min) min = h;
            if (h > max) max = h;
        }
        // The height spread across the scan may be at most 3: heights 64 to 67 pass, 64 to 68
        // fail. The returned y is the centre's height, not the minimum or maximum.
        if (max - min > 3) return new Site("uneven", 0, -1);
        int y = plan.height[plan.idx(cx - mx, cz - mz)];

        // A building overlaps when the centres are within both half sizes plus 2 on both axes;
        // passing needs more on at least one axis, which leaves a gap of at least two blocks
        // between footprints.
        for (BattleBuilding o : buildings) {
            int ox = o.origin.m_123341_() + o.type.half(), oz = o.origin.m_123343_() + o.type.half();
            if (Math.abs(ox - cx) <= o.type.half() + half + 2
                    && Math.abs(oz - cz) <= o.type.half() + half + 2) {
                return new Site("overlap", 0, -1);
            }
        }
        // Each team's start point keeps a square of half + 4 around it clear; a null start is
        // skipped.
        for (int t = 0; t < teams; t++) {
            BlockPos s = ArenaManager.get().startPos(parcel, t);
            if (s != null && Math.abs(s.m_123341_() - cx) <= half + 4
                    && Math.abs(s.m_123343_() - cz) <= half + 4) return new Site("spawn", 0, -1);
        }
        // Capture zone centres within half + 3 on both axes report blocked, using the same key as
        // blocked plan cells.
        for (CaptureRecord c : CaptureRegistry.list(parcel)) {
            if (Math.abs(c.center.m_123341_() - cx) <= half + 3
                    && Math.abs(c.center.m_123343_() - cz) <= half + 3) {
                return new Site("blocked", 0, -1);
            }
        }

        int node = -1;
        // A mine attaches to the nearest resource node whose radius plus 8 reaches the centre; a
        // node held by a standing mine is refused.
        if (type == BuildingType.MINE) {
            double best = Double.MAX_VALUE;
            for (int k = 0; k < plan.resources.size(); k++) {
                var n = plan.resources.get(k);
                double d = Math.hypot(n.x() + mx - cx, n.z() + mz - cz);
                if (d <= n.radius() + 8 && d < best) { best = d; node = k; }
            }
            if (node < 0) return new Site("no_node", 0, -1);
            for (BattleBuilding o : buildings) {
                if (o.type == BuildingType.MINE && o.node == node && !o.state.destroyed()) {
                    return new Site("node_taken", 0, -1);
                }
            }
        } else if (!auto) {
            boolean near = false;
            for (BattleBuilding o : buildings) {
                if (o.team() == team && !o.state.destroyed()
                        && o.distanceTo(new Vec3(cx, y, cz)) <= BattleConfig.BUILD_RADIUS.get()) {
                    near = true;
                }
            }
            if (!near) return new Site("too_far", 0, -1);
        }
        return new Site(null, y, node);
    }

    /** Stellt ein Hauptquartier für das Team auf, falls noch keins steht. */
    void ensureHq(int team) {
        // Does nothing if the team already has an HQ or has been eliminated; the length check
        // covers teams beyond the alive array.
        for (BattleBuilding b : buildings) if (b.team() == team && b.type == BuildingType.HQ) return;
        if (score.alive.length > team && !score.alive[team]) return;
        BlockPos s = ArenaManager.get().startPos(parcel, team);
        if (s == null) return;
        MapPlan plan = plan();
        double cx = Parcels.mapX(parcel, plan.size) + plan.size / 2.0;
        double cz = Parcels.mapZ(parcel, plan.size) + plan.size / 2.0;
        // Angle pointing from the parcel centre outward through the start point.
        double away = Math.atan2(s.m_123343_() - cz, s.m_123341_() - cx);
        // Tries rings of radius 11, 14, up to 32, each with 16 directions taken alternately on
        // both sides of away: offsets 0, −1, +1, −2, +2 and so on up to −8 times π/8, so the first
        // direction tried points outward and the last points toward the centre. The first site
        // that passes checkSite in auto mode is used.
        for (int r = 11; r <= 34; r += 3) {
            for (int k = 0; k < 16; k++) {
                double a = away + ((k % 2 == 0 ? 1 : -1) * ((k + 1) / 2)) * (Math.PI / 8);
                int x = s.m_123341_() + (int) Math.round(Math.cos(a) * r);
                int z = s.m_123343_() + (int) Math.round(Math.sin(a) * r);
                Site site = checkSite(BuildingType.HQ, team, x, z, true);
                if (site.error() == null) {
                    placeBuilding(BuildingType.HQ, team, x, z, site.y(), frontFor(x, z));
                    return;
                }
            }
        }
        // kein sauberer Platz gefunden: HQ trotzdem 12 Blöcke vom Startpunkt entfernt setzen
        int x = s.m_123341_() + (int) Math.round(Math.cos(away) * 12);
        int z = s.m_123343_() + (int) Math.round(Math.sin(away) * 12);
        RkdCommand.LOGGER.warn("Battle {}: no clean HQ site for team {}, levelling one at {} {}",
                id, team, x, z);
        placeBuilding(BuildingType.HQ, team, x, z, s.m_123342_() - 1, frontFor(x, z));
    }

    /** HQ für ein Team von außen setzen. */
    public void ensureHqPublic(int team) {
        // Out-of-range teams are ignored; marking the team present makes it count in the winner
        // check and the HUD.
        if (team >= 0 && team < teams) { present[team] = true; ensureHq(team); }
    }

    /* ---------- Spieleranfragen ---------- */

    public void place(ServerPlayer p, int typeOrdinal, int cx, int cz) {
        Member m = members.get(p.m_20148_());
        // Ignored silently unless the requester is a living member, the battle is RUNNING in RTS
        // mode and the type is buildable.
        if (m == null || phase != Phase.RUNNING || !settings.rts || isDead(p)) return;
        BuildingType type = BuildingType.of(typeOrdinal);
        if (!type.buildable()) return;
        // The distance is compared with 160 squared at the player's own height, so only the
        // horizontal offset of the target matters.
        if (p.m_20275_(cx, p.m_20186_(), cz) > 160 * 160.0) return;

        Site site = checkSite(type, m.team, cx, cz, false);
        if (site.error() != null) {
            p.m_5661_(Component.m_237115_("message.rkdcommand.battle.site." + site.error())
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Ore is spent only after the site has passed, so a bad site costs nothing.
        if (!economy.spend(m.team, type.cost)) {
            p.m_5661_(Component.m_237110_("message.rkdcommand.battle.no_ore", type.cost)
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        BattleBuilding b = placeBuilding(type, m.team, cx, cz, site.y(),
                frontFor(cx, cz));
        // Storing the node makes later checkSite calls report this node as taken.
        b.node = site.node();
        // Only online members of the builder's team get the message.
        for (ServerPlayer o : online()) {
            if (memberTeam(o.m_20148_()) == m.team) {
                o.m_5661_(Component.m_237110_("message.rkdcommand.battle.built", p.m_5446_(),
                        Component.m_237115_("building.rkdcommand." + type.id())), false);
            }
        }
        level().m_5594_(null, b.core(), SoundEvents.f_11669_, SoundSource.BLOCKS, 1f, .8f);
    }

    /** {@code by} kann null sein. */
    public void damageBuilding(BattleBuilding b, int amount, Entity src, ServerPlayer by) {
        // Ignored outside RUNNING and for destroyed buildings. A non-negative result from damage
        // restamps the building and plays a sound, with result 3 choosing the other sound; by may
        // be null, and then no stats are credited.
        if (b == null || phase != Phase.RUNNING || b.state.destroyed()) return;
        int st = b.state.damage(amount, tick);
        if (by != null) {
            var s = score.stats.get(by.m_20148_());
            if (s != null) s.buildingDamage += amount;
        }
        ServerLevel level = level();
        if (st >= 0) {
            b.stamp(level);
            level.m_5594_(null, b.core(), st == 3 ? SoundEvents.f_11913_ : SoundEvents.f_12601_,
                    SoundSource.BLOCKS, 1.5f, .9f);
        }
        if (b.state.destroyed()) destroyed(b, src);
    }

    /**
     * Removing the building first means later lookups, income and the HUD no longer include it;
     * only an HQ in BASES mode eliminates the team.
     */
    void destroyed(BattleBuilding b, Entity src) {
        ServerLevel level = level();
        buildings.remove(b);
        b.addTickets(level, false);
        level.m_8767_(ParticleTypes.f_123812_,
                b.center().f_82479_, b.center().f_82480_ + 2, b.center().f_82481_, 1, 0, 0, 0, 0);
        Component who = src == null ? Component.m_237113_("?") : src.m_5446_();
        broadcast(Component.m_237110_("message.rkdcommand.battle.destroyed",
                Component.m_237115_("building.rkdcommand." + b.type.id()), teamName(b.team()), who));
        if (b.type == BuildingType.HQ && settings.mode == BattleSettings.Mode.BASES) {
            score.eliminate(b.team());
            broadcast(Component.m_237110_("message.rkdcommand.battle.eliminated", teamName(b.team()))
                    .m_130940_(ChatFormatting.BOLD));
        }
    }

    /**
     * Only for a member acting on a building of their own team while RUNNING. Action codes: 1
     * queues a unit, 2 cancels the last queued one with a full refund, 3 toggles repair, 4 starts
     * a minigame, 5 sets the rally point to the player's position; other codes do nothing.
     */
    public void buildingAction(ServerPlayer p, int bid, int action, int arg) {
        Member m = members.get(p.m_20148_());
        BattleBuilding b = building(bid);
        if (m == null || b == null || b.team() != m.team || phase != Phase.RUNNING) return;
        switch (action) {
            case 1 -> {
                UnitKind k = UnitKind.of(arg);
                if (!b.state.canProduce(k)) {
                    // die Werkstatt darf Golems bauen
                    if (!(b.type == BuildingType.WORKSHOP && k == UnitKind.GOLEM)) return;
                }
                // The queue holds at most 5; ore is spent before enqueueing and returned if
                // enqueue refuses.
                if (b.state.queue().size() >= 5) return;
                if (!economy.spend(m.team, k.cost)) {
                    p.m_5661_(Component.m_237110_("message.rkdcommand.battle.no_ore", k.cost)
                            .m_130940_(ChatFormatting.RED), true);
                    return;
                }
                if (!b.state.enqueue(k)) economy.add(m.team, k.cost);
            }
            case 2 -> {
                UnitKind k = b.state.cancelLast();
                if (k != null) economy.add(m.team, k.cost);
            }
            case 3 -> b.repairing = !b.repairing;
            case 4 -> startMinigame(p, b);
            case 5 -> b.rally = p.m_20182_();
            default -> {}
        }
    }

    /* ---------- Einheiten ---------- */

    public BattleUnit spawnUnit(UnitKind k, int team, Vec3 pos, Vec3 rally) {
        // Returns null when the entity cannot be created. The height is snapped through groundY
        // and the yaw is randomised; with a rally point the unit starts with an ATTACK_MOVE order
        // towards it.
        ServerLevel level = level();
        BattleUnit u = BattleRegistry.UNIT.get().m_20615_(level);
        if (u == null) return null;
        u.setup(k, team, id);
        u.m_7678_(pos.f_82479_, groundY(level, pos), pos.f_82481_,
                level.f_46441_.m_188501_() * 360f, 0f);
        level.m_7967_(u);
        units.add(u);
        if (rally != null) u.order(BattleUnit.Order.ATTACK_MOVE, rally, null, -1, -1);
        return u;
    }

    /** Gehhöhe nahe {@code pos}. */
    public static double groundY(ServerLevel level, Vec3 pos) {
        // Searches outward from the floored y: d = 0 tests y0 (twice), then y0−1, y0+1 and so on
        // up to ±6, lower before higher, returning the first y where all three block checks pass;
        // if none does, it returns the heightmap top at x, z.
        int x = (int) Math.floor(pos.f_82479_), z = (int) Math.floor(pos.f_82481_);
        int y0 = (int) Math.floor(pos.f_82480_);
        for (int d = 0; d <= 6; d++) for (int y : new int[]{y0 - d, y0 + d}) {
            BlockPos p = new BlockPos(x, y, z);
            if (level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(), Direction.UP)
                    && level.m_8055_(p).m_60812_(level, p).m_83281_()
                    && level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_()) return y;
        }
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    public void order(ServerPlayer p, BattleNet.Order o) {
        Member m = members.get(p.m_20148_());
        if (m == null || phase != Phase.RUNNING) return;
        // The type index is clamped to 0 to 4, so any incoming value maps to an existing order.
        BattleUnit.Order type = BattleUnit.Order.values()[Math.max(0, Math.min(4, o.type()))];
        Vec3 pos = new Vec3(o.x(), o.y(), o.z());
        // Targets more than 300 blocks from the player are refused; ids that are not units of this
        // battle and team are skipped without notice.
        if (pos.m_82557_(p.m_20182_()) > 300 * 300.0) return;
        int n = 0;
        for (int uid : o.ids()) {
            Entity e = level().m_6815_(uid);
            if (!(e instanceof BattleUnit u) || u.battleId != id || u.team() != m.team) continue;
            // kleine Formation, damit der Haufen nicht exakt auf einem Punkt hockt
            Vec3 at = pos.m_82520_((n % 4 - 1.5) * 1.6, 0, (n / 4 % 4 - 1.5) * 1.6);
            u.order(type, at, type == BattleUnit.Order.FOLLOW ? p.m_20148_() : null,
                    o.target(), o.building());
            n++;
        }
        // A confirmation appears only if at least one unit took the order.
        if (n > 0) {
            p.m_5661_(Component.m_237110_("message.rkdcommand.battle.order." + type.name().toLowerCase(Locale.ROOT), n),
                    true);
        }
    }

    /* ---------- Mini-Spiele ---------- */

    void startMinigame(ServerPlayer p, BattleBuilding b) {
        // Workshops always get the rhythm game; other types map through forBuilding, where null
        // means no game. The player must stand inside the building's box grown by 5.
        Minigames.Type type = b.type == BuildingType.WORKSHOP ? Minigames.Type.RHYTHM
                : Minigames.Type.forBuilding(b.type);
        if (type == null || isDead(p)) return;
        if (!b.box().m_82400_(5).m_82390_(p.m_20182_())) {
            p.m_5661_(Component.m_237115_("message.rkdcommand.battle.minigame_near")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        int ready = minigameReady.getOrDefault(p.m_20148_(), 0);
        // Seconds left are rounded up: 21 ticks left gives (21 + 19) / 20 = 2.
        if (ready > tick) {
            p.m_5661_(Component.m_237110_("message.rkdcommand.battle.minigame_cooldown",
                    (ready - tick + 19) / 20).m_130940_(ChatFormatting.RED), true);
            return;
        }
        // The seed is sent to the client and kept in the session for scoring.
        MinigameSession s = new MinigameSession(nextSession++, p.m_20148_(), type, b.id,
                level().f_46441_.m_188505_());
        minigames.put(p.m_20148_(), s);
        BattleNet.send(p, new BattleNet.MinigameOpen(type.ordinal(), s.id, s.seed, b.id));
    }

    /** Nur der Rhythmus schickt Pressen mit – Sort braucht keine. */
    public void minigamePress(ServerPlayer p, int session) {
        // Presses are recorded only for the player's current rhythm session, timed on the server,
        // and recording stops once more than 400 are stored.
        MinigameSession s = minigames.get(p.m_20148_());
        if (s == null || s.id != session || s.type != Minigames.Type.RHYTHM) return;
        if (s.serverPress.size() > 400) return;
        s.serverPress.add((int) s.elapsedMs());
    }

    public void minigameResult(ServerPlayer p, int session, int[] first, int[] second) {
        // The session is removed before scoring, so a repeated result for the same session is
        // ignored; an invalid result sets no cooldown. The score is shown as a rounded percentage:
        // 0.834 gives 83.
        MinigameSession s = minigames.get(p.m_20148_());
        if (s == null || s.id != session) return;
        minigames.remove(p.m_20148_());
        Minigames.Result r = applyMinigame(s, first, second);
        if (!r.valid()) {
            p.m_213846_(Component.m_237110_("message.rkdcommand.battle.minigame_invalid", r.reason())
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        minigameReady.put(p.m_20148_(), tick + BattleConfig.MINIGAME_COOLDOWN.get() * 20);
        BattleBuilding bld = building(s.building);
        String what = bld == null ? "?"
                : Component.m_237115_("building.rkdcommand." + bld.type.id()).getString();
        p.m_213846_(Component.m_237110_("message.rkdcommand.battle.minigame_done",
                Math.round(r.score() * 100.0), r.hits(), r.total(), what,
                String.format(Locale.ROOT, "%.2f", Minigames.bonusMultiplier(r.score())),
                90).m_130940_(ChatFormatting.GOLD));
    }

    /** Wertet das Ergebnis aus und gibt dem Gebäude den Bonus. */
    Minigames.Result applyMinigame(MinigameSession s, int[] first, int[] second) {
        // Rhythm scoring uses the press times measured on the server, while Sort uses both client
        // arrays. The bonus goes only to a building that still stands, and Sort also pays 2 ore
        // per hit: 7 hits give 14 ore.
        long elapsed = s.elapsedMs();
        Minigames.Result r = s.type == Minigames.Type.RHYTHM
                ? Minigames.scoreRhythm(s.seed, first,
                        s.serverPress.stream().mapToInt(Integer::intValue).toArray(), elapsed)
                : Minigames.scoreSort(s.seed, first, second, elapsed);
        if (!r.valid()) return r;
        BattleBuilding bld = building(s.building);
        if (bld != null && !bld.state.destroyed()) {
            bld.state.grantBonus(Minigames.bonusMultiplier(r.score()), Minigames.BONUS_TICKS);
            if (s.type == Minigames.Type.SORT) economy.add(bld.team(), r.hits() * 2);
        }
        return r;
    }

    /* ---------- Zonen ---------- */

    void captured(CaptureRecord c, int team) {
        // A neutral capture (team < 0) credits nobody. Online members of the capturing team who
        // pass the player check and stand within radius + 3 of the centre are credited; squares
        // are compared, so radius 5 allows a squared distance of 64.
        if (team < 0) return;
        for (ServerPlayer p : online()) {
            Member m = members.get(p.m_20148_());
            if (m != null && m.team == team && !p.m_5833_()
                    && p.m_20182_().m_82557_(Vec3.m_82512_(c.center)) <= (c.radius + 3) * (c.radius + 3)) {
                var s = score.stats.get(p.m_20148_());
                if (s != null) s.captures++;
            }
        }
    }

    /* ---------- Takt ---------- */

    void tick() {
        // In GENERATING the tick counter advances only to send the HUD every 10 calls, and
        // activate resets it to 0. A missing, DIRTY or FREE parcel record ends the battle as DONE
        // without a parcel reset.
        ArenaManager am = ArenaManager.get();
        if (am == null) return;
        switch (phase) {
            case GENERATING -> {
                ParcelRecord r = am.store().parcels.get(parcel);
                if (r == null || r.status == ParcelRecord.Status.DIRTY
                        || r.status == ParcelRecord.Status.FREE) {
                    broadcast(Component.m_237115_("message.rkdcommand.battle.map_failed"));
                    phase = Phase.DONE;
                    return;
                }
                if (r.status == ParcelRecord.Status.ACTIVE) activate();
                else if (tick++ % 10 == 0) sendHud();
            }
            case RUNNING -> runningTick();
            // ENDED counts up to endTick, then finishes with a parcel reset.
            case ENDED -> {
                tick++;
                if (tick % 10 == 0) sendHud();
                if (tick >= endTick) finish(true);
            }
            default -> {}
        }
    }

    /**
     * Every capture zone is set to neutral, and only online members who have not entered are
     * entered; offline members enter later through join.
     */
    void activate() {
        phase = Phase.RUNNING;
        tick = 0;
        for (CaptureRecord c : CaptureRegistry.list(parcel)) {
            CaptureRegistry.set(level(), c, -1);   // alle Zonen neutral
        }
        broadcast(Component.m_237110_("message.rkdcommand.battle.started",
                Component.m_237115_("battle.rkdcommand.mode." + settings.mode.id()),
                settings.effectiveScore(), settings.effectiveMinutes()).m_130940_(ChatFormatting.GOLD));
        for (ServerPlayer p : online()) {
            Member m = members.get(p.m_20148_());
            if (m != null && !m.entered) enter(p, m);
        }
    }

    /**
     * The tick is incremented first, so a respawnAt equal to the previous tick value fires in this
     * call.
     */
    void runningTick() {
        tick++;
        ServerLevel level = level();

        // fällige Respawns
        for (Member m : members.values()) {
            // A due respawn happens only for online, entered members; otherwise the marker is
            // cleared, so the member is no longer treated as dead.
            if (m.respawnAt >= 0 && tick >= m.respawnAt) {
                ServerPlayer p = BattleManager.player(server, m.id);
                if (p != null && m.entered) respawnNow(p, m);
                else m.respawnAt = -1;
            }
        }

        units.removeIf(u -> !u.m_6084_() || u.m_213877_());

        // Produktion, Reparatur, Schadensanzeige der Gebäude
        for (BattleBuilding b : new ArrayList<>(buildings)) {
            if (b.type == BuildingType.BARRACKS || b.type == BuildingType.WORKSHOP) {
                boolean room = unitCount(b.team()) < settings.unitCap;
                UnitKind done = b.state.tickProduction(room);
                if (done != null) spawnUnit(done, b.team(), b.door(), b.rally);
            } else {
                b.state.tickIdle();
            }

            // Every 20 ticks: a repair step when repair is on and needed, plus smoke particles for
            // damage stages 1 and 2.
            if (tick % 20 == 0) {
                if (b.repairing && b.state.needsRepair()) repairStep(b);
                int st = b.state.stage();
                Vec3 c = b.center();
                if (st == 1) level.m_8767_(ParticleTypes.f_123762_,
                        c.f_82479_, c.f_82480_ + b.type.height, c.f_82481_, 6, 1.5, .5, 1.5, .01);
                if (st == 2) {
                    level.m_8767_(ParticleTypes.f_123755_,
                            c.f_82479_, c.f_82480_ + b.type.height, c.f_82481_, 8, 2, .5, 2, .02);
                    level.m_8767_(ParticleTypes.f_123744_,
                            c.f_82479_, c.f_82480_ + b.type.height - 1, c.f_82481_, 6, 2, .5, 2, .01);
                }
            }
        }

        // Income is paid only in RTS mode, every INCOME_INTERVAL ticks, from the states of all
        // listed buildings.
        if (settings.rts && tick % Economy.INCOME_INTERVAL == 0) {
            List<BuildingState> states = new ArrayList<>();
            for (BattleBuilding b : buildings) states.add(b.state);
            economy.incomeTick(states);
        }

        // The owners array follows the registry's list order for this parcel.
        if (tick % BattleScore.CONQUEST_INTERVAL == 0 && settings.mode == BattleSettings.Mode.CONQUEST) {
            List<CaptureRecord> caps = CaptureRegistry.list(parcel);
            int[] owners = new int[caps.size()];
            for (int i = 0; i < owners.length; i++) owners[i] = caps.get(i).state.owner();
            score.conquestTick(owners);
        }

        // Mini-Spiele, die nie beendet wurden, laufen ab
        minigames.values().removeIf(s -> s.elapsedMs() > s.type.durationMs + 30_000);

        // The HUD goes out every 10 ticks and the winner check runs every 20; time is up only when
        // a limit exists and the tick has reached it.
        if (tick % 10 == 0) sendHud();
        if (tick % 20 == 0) {
            int w = score.winner(settings.effectiveScore(),
                    timeLimitTicks > 0 && tick >= timeLimitTicks, present);
            if (w >= 0) end(w);
        }
    }

    /**
     * Example: maxHp 1000 gives 3000 / 200 = 15 hp, doubled once to 30 if any online teammate
     * holding the engineer tool is within 10 blocks, then capped at the missing hp; small
     * buildings get at least 1, as maxHp 50 gives 0 and then 1.
     */
    void repairStep(BattleBuilding b) {
        int amount = Math.max(1, b.type.maxHp * 3 / 200);   // 1,5 % der max. HP pro Schritt
        // Ingenieurwerkzeug in der Nähe verdoppelt die Reparatur
        for (ServerPlayer p : online()) {
            if (memberTeam(p.m_20148_()) != b.team()) continue;
            if (EngineerToolItem.holds(p) && b.distanceTo(p.m_20182_()) < 10) { amount *= 2; break; }
        }
        amount = Math.min(amount, b.type.maxHp - b.state.hp());
        int cost = Economy.repairCost(b.type, amount);
        // Under fire nothing is spent and repair stays switched on, so the next step tries again.
        if (b.state.underFire(tick)) return;    // unter Beschuss repariert niemand
        // Running out of ore switches repair off; a full building switches it off below.
        if (!economy.spend(b.team(), cost)) { b.repairing = false; return; }
        int st = b.state.repair(amount, tick);
        if (st >= 0) b.stamp(level());
        level().m_8767_(ParticleTypes.f_123748_,
                b.center().f_82479_, b.center().f_82480_ + 2, b.center().f_82481_, 5, 2, 1, 2, 0);
        if (!b.state.needsRepair()) b.repairing = false;
    }

    /* ---------- Ende ---------- */

    public void end(int w) {
        // Only from RUNNING, so a second call does nothing. The return countdown is RETURN_SECONDS
        // × 20 ticks, and w = 99 means a draw.
        if (phase != Phase.RUNNING) return;
        winner = w;
        phase = Phase.ENDED;
        endTick = tick + BattleConfig.RETURN_SECONDS.get() * 20;
        for (BattleUnit u : units) u.m_21573_().m_26573_();

        Component head = w == 99
                ? Component.m_237115_("message.rkdcommand.battle.draw")
                : Component.m_237110_("message.rkdcommand.battle.winner", teamName(w));
        broadcast(Component.m_237113_("━━━━━━━━" + "━━━━━━━━" + "━━━━━━━━")
                .m_130940_(ChatFormatting.DARK_GRAY));
        broadcast(head.m_6881_().m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));

        // The score line lists only teams that were present.
        StringBuilder sc = new StringBuilder();
        for (int t = 0; t < teams; t++) {
            if (present[t]) sc.append(Component.m_237115_("team.rkdcommand." + t).getString())
                    .append(' ').append(score.scores[t]).append("  ");
        }
        broadcast(Component.m_237113_(sc.toString().trim()).m_130940_(ChatFormatting.GRAY));

        // The first entry of the ranking is labelled MVP; the rest are numbered from 2.
        int rank = 0;
        for (var s : score.ranking()) {
            var line = Component.m_237113_((++rank == 1 ? "★ MVP " : rank + ". "))
                    .m_130940_(rank == 1 ? ChatFormatting.YELLOW : ChatFormatting.WHITE);
            line.m_7220_(Component.m_237113_(s.name).m_130940_(Teams.CHAT[s.team % 8]));
            line.m_7220_(Component.m_237110_("message.rkdcommand.battle.stats",
                    s.kills, s.deaths, s.captures, s.unitKills, s.buildingDamage)
                    .m_130940_(ChatFormatting.GRAY));
            broadcast(line);
        }
        broadcast(Component.m_237110_("message.rkdcommand.battle.returning", BattleConfig.RETURN_SECONDS.get())
                .m_130940_(ChatFormatting.DARK_GRAY));

        for (ServerPlayer p : online()) {
            int my = memberTeam(p.m_20148_());
            Component title = w == 99 ? Component.m_237115_("battle.rkdcommand.draw")
                    : Component.m_237115_(w == my ? "battle.rkdcommand.victory" : "battle.rkdcommand.defeat");
            // Title timings are fade-in 10, stay 80 and fade-out 20 ticks; victory or defeat
            // compares the winner with the player's current team.
            p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 80, 20));
            p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                    title.m_6881_().m_130940_(w == my ? ChatFormatting.GOLD : ChatFormatting.RED)));
            p.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(head));
            p.m_6330_(w == my ? SoundEvents.f_12496_ : SoundEvents.f_12556_,
                    SoundSource.MASTER, .7f, 1f);
        }
        sendHud();
    }

    /**
     * Runs once; later calls return at once. Offline members get no inventory restore here. Units
     * of this battle still in the level but not in the list are removed too. The parcel is reset
     * only when asked for: at once when ACTIVE, and by BattleManager once its generation ends.
     */
    public void finish(boolean resetParcel) {
        if (phase == Phase.DONE) return;
        // A reset during GENERATING is deferred: the parcel is queued with the log for
        // BattleManager.
        if (resetParcel && phase == Phase.GENERATING) BattleManager.resetAfterGeneration.put(parcel, log);
        phase = Phase.DONE;
        // Iterates over a copy of the keys; members stay in the map.
        for (UUID uid : new ArrayList<>(members.keySet())) {
            ServerPlayer p = BattleManager.player(server, uid);
            Member m = members.get(uid);
            if (p == null) continue;
            Teams.leave(p);
            if (m.entered) BattleStash.restore(p);
            BattleNet.send(p, BattleNet.Hud.NONE);
        }
        ServerLevel level = level();
        // Listed units are discarded over a copy, and the list is cleared afterwards.
        for (BattleUnit u : new ArrayList<>(units)) u.m_146870_();
        units.clear();
        if (level != null) {
            for (BattleBuilding b : buildings) b.addTickets(level, false);
            // Einheiten dieses Kampfes, die nicht mehr in der Liste stehen
            if (parcel >= 0) {
                for (Entity e : level.m_143280_(BattleRegistry.UNIT.get(), x -> x.battleId == id)) {
                    e.m_146870_();
                }
            }
        }
        // The immediate reset needs the parcel record to be ACTIVE.
        if (resetParcel && parcel >= 0 && ArenaManager.get() != null
                && ArenaManager.get().store().parcels.get(parcel) != null
                && ArenaManager.get().store().parcels.get(parcel).status == ParcelRecord.Status.ACTIVE) {
            ArenaManager.get().reset(parcel, log);
        }
    }

    /* ---------- HUD ---------- */

    void sendHud() {
        // The capture and building summaries are built once, then each online member gets a
        // personal packet with their team, ore and timers.
        List<BattleNet.Cap> caps = new ArrayList<>();
        for (CaptureRecord c : CaptureRegistry.list(parcel)) {
            caps.add(new BattleNet.Cap(c.state.owner(), c.state.holder(),
                    (float) c.state.control(), c.state.contested(),
                    c.center.m_123341_(), c.center.m_123343_()));
        }
        List<BattleNet.Bld> blds = new ArrayList<>();
        for (BattleBuilding b : buildings) {
            blds.add(new BattleNet.Bld(b.id, b.type.ordinal(), b.team(),
                    b.origin.m_123341_(), b.origin.m_123342_(), b.origin.m_123343_(),
                    b.state.hp(), b.type.maxHp, (float) b.state.bonus(), b.state.bonusTicks(),
                    b.state.queue().size(), (float) b.state.progress(), b.repairing));
        }
        // Bit t is set for team t: teams 0 and 2 present give 1 + 4 = 5.
        int present = 0, alive = 0;
        for (int t = 0; t < teams; t++) {
            if (this.present[t]) present |= 1 << t;
            if (score.alive[t]) alive |= 1 << t;
        }
        // -1 means no time limit; respawn below is -1 for a living player.
        int timeLeft = timeLimitTicks > 0 ? Math.max(0, timeLimitTicks - tick) : -1;
        for (ServerPlayer p : online()) {
            Member m = members.get(p.m_20148_());
            int respawn = m.respawnAt >= 0 ? Math.max(0, m.respawnAt - tick) : -1;
            int protect = Math.max(0, m.protectedUntil - tick);
            // The winner and the return countdown are filled in only during ENDED.
            BattleNet.send(p, new BattleNet.Hud(id, phase.ordinal(), settings.mode.ordinal(),
                    teams, m.team, score.scores.clone(), settings.effectiveScore(), timeLeft,
                    respawn, protect, economy.ore(m.team), unitCount(m.team), settings.unitCap,
                    settings.rts, present, alive, phase == Phase.ENDED ? winner : -1,
                    phase == Phase.ENDED ? Math.max(0, endTick - tick) : 0, caps, blds));
        }
    }

    /* ---------- kleine Helfer ---------- */

    boolean inParcel(BlockPos p) { return parcel >= 0 && Parcels.at(p.m_123341_(), p.m_123343_()) == parcel; }

    /**
     * Positions are keyed by their packed long form.
     */
    void rememberPlaced(BlockPos p) { placed.add(p.m_121878_()); }
    boolean wasPlaced(BlockPos p) { return placed.contains(p.m_121878_()); }
    void forgetPlaced(BlockPos p) { placed.remove(p.m_121878_()); }

    /**
     * A live iterator over the member map, so removing through it deletes members.
     */
    Iterator<Member> memberIterator() { return members.values().iterator(); }

    /* ---------- Tests ---------- */

    /** Alle Toten respawnen im nächsten Tick. */
    public void respawnAllDeadNow() {
        // respawnAt equal to the current tick makes runningTick, which increments first, respawn
        // them on its next call.
        for (Member m : members.values()) if (m.respawnAt >= 0) m.respawnAt = tick;
    }

    /**
     * A protectedUntil of 0 ends protection, since tick is never negative.
     */
    public void testClearProtection(UUID u) { Member m = members.get(u); if (m != null) m.protectedUntil = 0; }

    /**
     * -2 for non-members, kept apart from -1, which means alive.
     */
    public int testRespawnAt(UUID u) { Member m = members.get(u); return m == null ? -2 : m.respawnAt; }

    /** Im Plan einen Standort, an dem {@code type} ohne Regel-Fehler hinpasste. */
    public int[] findSite(BuildingType type, int team) {
        // rings um die eigenen Gebäude suchen
        for (BattleBuilding own : new ArrayList<>(buildings)) {
            // Searches rings around each building of the team, from both half sizes plus 4 up to
            // 44 in steps of 2, with 24 directions 15° apart; it uses the non-auto rules, so the
            // build radius applies, and returns the first passing centre or null.
            if (own.team() != team) continue;
            Vec3 c = own.center();
            for (int r = own.type.half() + type.half() + 4; r <= 44; r += 2)
            for (int k = 0; k < 24; k++) {
                double a = k * Math.PI / 12;
                int x = (int) Math.round(c.f_82479_ + Math.cos(a) * r);
                int z = (int) Math.round(c.f_82481_ + Math.sin(a) * r);
                if (checkSite(type, team, x, z, false).error() == null) return new int[]{x, z};
            }
        }
        return null;
    }

    /** Wertet ein Mini-Spiel mit vorgegebenem Seed und vorgegebener Laufzeit aus. */
    public Minigames.Result testMinigame(ServerPlayer p, BattleBuilding b, Minigames.Type type,
            long seed, int[] first, int[] second, int[] serverPress, long elapsedMs) {
        // The session is not stored in minigames, so open sessions are untouched, but it still
        // uses up a session id; startNanos is backdated so that elapsedMs returns the given run
        // time.
        MinigameSession s = new MinigameSession(nextSession++, p.m_20148_(), type, b.id, seed);
        s.startNanos = System.nanoTime() - elapsedMs * 1_000_000L;
        if (serverPress != null) for (int v : serverPress) s.serverPress.add(v);
        return applyMinigame(s, first, second);
    }
}
