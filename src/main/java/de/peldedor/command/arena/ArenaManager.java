/*
 * Runs the parcels of the arena dimension through their lifecycle. allocate picks a slot, generate
 * marks it GENERATING and queues a GenerateJob, and reset evicts players and queues a ResetJob.
 * The server-thread tick advances every queued job and drops finished ones, then drives the bridge
 * and capture registries and periodic saves. One static instance holds the server and the
 * ArenaStore between start and stop. Map plans live in ParcelPlans and are read by startPos,
 * sendBorder and playerTick, so those helpers do nothing or return null for a parcel whose plan is
 * not in memory. Parcels go GENERATING to ACTIVE, then RESETTING to DIRTY, and a failed generation
 * also lands on DIRTY.
 */
package de.peldedor.command.arena;

import de.peldedor.command.Config;
import de.peldedor.command.RkdCommand;
import de.peldedor.command.play.BridgeRecord;
import de.peldedor.command.play.BridgeRegistry;
import de.peldedor.command.play.CaptureRecord;
import de.peldedor.command.play.CaptureRegistry;
import de.peldedor.command.sim.map.Bridge;
import de.peldedor.command.sim.map.MapGenerator;
import de.peldedor.command.sim.map.MapOptions;
import de.peldedor.command.sim.map.MapPlan;
import de.peldedor.command.sim.map.Structure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Server-side lifecycle for the shared arena: parcel allocation, tick-budgeted
 * generation/reset jobs, start-position resolution and border/clamp handling.
 * Map planning goes through {@link MapGenerator} and chunk assembly through
 * {@link ArenaChunkGenerator}.
 */
public final class ArenaManager {

    /** Ticket type for chunks held during arena generation. */
    public static final TicketType<ChunkPos> GEN_TICKET =
            TicketType.m_9462_("rkdcommand_gen", Comparator.comparingLong(ChunkPos::m_45588_));

    /**
     * Null before start and after stop; get returns it unchecked, so callers must handle null.
     */
    private static ArenaManager instance;

    final MinecraftServer server;
    final ArenaStore store;

    /**
     * Both job lists are only pruned in tick, and busy scans both of them to refuse overlapping
     * work on one parcel.
     */
    private final List<GenerateJob> generating = new ArrayList<>();
    private final List<ResetJob> resetting = new ArrayList<>();
    /** parcel the player's WorldBorder was last sent for. */
    private final Map<UUID, Integer> borderSent = new HashMap<>();
    /**
     * Counts ticks while the arena level exists and sets the 10-tick capture cadence and the
     * 600-tick save cadence.
     */
    private int ticks;

    ArenaManager(MinecraftServer server, ArenaStore store) {
        this.server = server;
        this.store = store;
    }

    public static ArenaManager get() {
        return instance;
    }

    static void start(MinecraftServer server, ArenaStore store) {
        instance = new ArenaManager(server, store);
    }

    static void stop() {
        if (instance != null) {
            CaptureRegistry.removeBars(instance);
            instance.store.save();
        }
        instance = null;
        // Cleared even when no instance existed, so plans from a previous run never reach a new
        // manager.
        ParcelPlans.clear();
    }

    public ArenaStore store() {
        return store;
    }

    public ServerLevel arena() {
        return server.m_129880_(Parcels.ARENA);
    }

    public void markDirty() {
        store.markDirty();
    }

    public List<ParcelRecord> active() {
        List<ParcelRecord> list = new ArrayList<>();
        for (ParcelRecord r : store.parcels.values()) {
            if (r.status == ParcelRecord.Status.ACTIVE) list.add(r);
        }
        return list;
    }

    /** First free parcel slot outside the central 3×3 grid cells, or -1 if full. */
    public int allocate() {
        // Every record that is not FREE counts against the configured cap, including GENERATING,
        // RESETTING and DIRTY ones.
        int used = 0;
        for (ParcelRecord r : store.parcels.values()) if (r.status != ParcelRecord.Status.FREE) used++;
        if (used >= Config.MAX_PARCELS.get()) return -1;
        for (int i = 0; i < Parcels.COUNT; i++) {
            // Turns a slot index into grid coordinates centred on zero. With a grid of 7, i=0
            // gives (-3,-3) and i=24 gives (0,0), which the next check skips.
            int gx = i % Parcels.GRID - Parcels.GRID / 2;
            int gz = i / Parcels.GRID - Parcels.GRID / 2;
            if (Math.abs(gx) <= 1 && Math.abs(gz) <= 1) continue;
            ParcelRecord r = store.parcels.get(i);
            // A slot with no record yet counts as free, just like a FREE one.
            if (r == null || r.status == ParcelRecord.Status.FREE) return i;
        }
        // Also reached when every outer slot is taken even though the cap allows more.
        return -1;
    }

    public int generate(MapOptions options, ServerPlayer requester, Consumer<Component> feedback, boolean teleport) {
        int parcel = allocate();
        if (parcel < 0) {
            feedback.accept(Component.m_237115_("message.rkdcommand.no_parcel"));
            return -1;
        }
        ParcelRecord r = store.get(parcel);
        // The record is claimed and saved before the job exists, and stale bridge and capture data
        // from an earlier map is dropped first.
        r.status = ParcelRecord.Status.GENERATING;
        r.options = options.encode();
        r.owner = requester == null ? null : requester.m_20148_();
        r.bridges.clear();
        r.captures.clear();
        store.save();
        // The requester is kept as a UUID, so the player is looked up again on completion and may
        // be offline by then.
        generating.add(new GenerateJob(parcel, options.copy(), requester == null ? null : requester.m_20148_(),
                feedback, teleport));
        feedback.accept(Component.m_237110_("message.rkdcommand.generating",
                parcel, options.encode()));
        return parcel;
    }

    public boolean busy(int parcel) {
        for (GenerateJob g : generating) if (g.parcel == parcel) return true;
        for (ResetJob j : resetting) if (j.parcel == parcel) return true;
        return false;
    }

    /** One budgeted parcel generation: the map plan is computed off-thread by
     *  {@link MapGenerator#generate}, chunks are built in parallel by
     *  {@link ArenaChunkGenerator#buildChunk} and written on the tick within a
     *  time budget. The completion message carries the timings. */
    final class GenerateJob {
        final int parcel;
        final MapOptions options;
        final UUID requester;
        final Consumer<Component> feedback;
        final boolean teleport;
        /**
         * Taken at construction, so planMillis also includes any time the plan waited for an
         * executor thread.
         */
        final long t0 = System.nanoTime();

        /**
         * Started in the constructor, so planning begins as soon as generate queues the job.
         */
        final CompletableFuture<MapPlan> future;
        MapPlan plan;
        long tPlan;

        long tChunks0;
        List<ChunkPos> chunks;
        final List<CompletableFuture<ProtoChunk>> built = new ArrayList<>();
        /**
         * Index of the next chunk to write. Chunks are written strictly in sorted order, so a
         * finished chunk waits behind an unfinished earlier one.
         */
        int written;
        /**
         * Starts at -1, and -1/25 is 0 in integer division, so no progress message goes out until
         * 25% is reached.
         */
        int lastPercent = -1;

        GenerateJob(int parcel, MapOptions options, UUID requester,
                    Consumer<Component> feedback, boolean teleport) {
            this.parcel = parcel;
            this.options = options;
            this.requester = requester;
            this.feedback = feedback;
            this.teleport = teleport;
            this.future = CompletableFuture.supplyAsync(() -> MapGenerator.generate(options), Util.m_183991_());
        }

        /** Reports a failed plan or chunk build and ends the job. */
        boolean fail(String what, Exception e) {
            RkdCommand.LOGGER.error(what, e);
            feedback.accept(Component.m_237110_("message.rkdcommand.failed",
                    String.valueOf(e.getCause() != null ? e.getCause().getMessage() : e.getMessage())));
            ParcelRecord r = store.get(parcel);
            // A failed job leaves the parcel DIRTY, not FREE, so allocate will not hand it out
            // again.
            r.status = ParcelRecord.Status.DIRTY;
            store.save();
            // Returning true makes tick remove the job like a finished one.
            return true;
        }

        /** @return true when finished. */
        boolean tick(ServerLevel level) {
            if (plan == null) {
                if (!future.isDone()) return false;
                try {
                    plan = future.join();
                } catch (Exception e) {
                    return fail("Map generation failed", e);
                }
                tPlan = System.nanoTime();
                // Registered before any chunk is written so that startPos below, and the border
                // and clamp logic, can already use the plan.
                ParcelPlans.put(parcel, plan);
                ParcelRecord r = store.get(parcel);
                r.usedSeed = plan.usedSeed;
                r.attempt = plan.attempt;
                r.planMillis = (tPlan - t0) / 1_000_000L;

                // Covers every chunk the map square touches. With mx=-40 and size 64, x runs from
                // floorDiv(-40,16)=-3 to floorDiv(23,16)=1, which is 5 chunk columns.
                int mx = Parcels.mapX(parcel, plan.size), mz = Parcels.mapZ(parcel, plan.size);
                chunks = new ArrayList<>();
                for (int cz = Math.floorDiv(mz, 16); cz <= Math.floorDiv(mz + plan.size - 1, 16); cz++)
                    for (int cx = Math.floorDiv(mx, 16); cx <= Math.floorDiv(mx + plan.size - 1, 16); cx++)
                        chunks.add(new ChunkPos(cx, cz));
                BlockPos s0 = startPos(parcel, 0);
                // Shifting right by 4 floors like floorDiv(…,16), negative coordinates included.
                int sx = s0.m_123341_() >> 4, sz = s0.m_123343_() >> 4;
                // nearest chunks to the team 0 start first
                chunks.sort(Comparator.comparingInt(c ->
                        Math.max(Math.abs(c.f_45578_ - sx), Math.abs(c.f_45579_ - sz))));

                tChunks0 = System.nanoTime();
                // These shared counters are read back only in the completion log line.
                ArenaChunkGenerator.FILL_NANOS.set(0); // count the stamping only
                ArenaChunkGenerator.FILL_COUNT.set(0);
                // The plan is copied into a local so the lambdas capture a fixed reference.
                MapPlan p = plan;
                for (ChunkPos cp : chunks)
                    built.add(CompletableFuture.supplyAsync(
                            () -> ArenaChunkGenerator.buildChunk(level, p, parcel, cp),
                            Util.m_183991_()));
                // Building runs off-thread, and writing starts on a later tick.
                return false;
            }
            // write phase: finished chunks in order, within a 25 ms budget per tick
            long budget = System.nanoTime() + 25_000_000L;
            // Stops at the first chunk still building or when the budget runs out, whichever comes
            // first.
            while (written < chunks.size() && built.get(written).isDone()
                    && System.nanoTime() < budget) {
                ProtoChunk proto;
                try {
                    proto = built.get(written).join();
                } catch (Exception e) {
                    return fail("Arena chunk build failed", e);
                }
                ChunkPos cp = chunks.get(written);
                // Per the log, a chunk that is already present keeps its current contents.
                // Otherwise the ProtoChunk is serialized with ChunkSerializer and handed to the
                // chunk map.
                if (level.m_7726_().m_7131_(cp.f_45578_, cp.f_45579_) != null) {
                    RkdCommand.LOGGER.warn("Arena chunk {} was already loaded – left as generated", cp);
                } else {
                    level.m_7726_().f_8325_.m_63502_(cp,
                            ChunkSerializer.m_63454_(level, proto));
                }
                // Drops the finished future so its ProtoChunk can be collected while later chunks
                // are still pending.
                built.set(written, null);
                written++;
            }
            // With 30 of 120 chunks written, pct is 25, so 25/25=1 differs from 0 and a message is
            // sent. 100% is never announced here, because the done message covers it.
            int pct = written * 100 / chunks.size();
            if (pct / 25 != lastPercent / 25 && pct < 100) { // quartiles – keeps chat readable
                lastPercent = pct;
                if (pct > 0) feedback.accept(Component.m_237110_("message.rkdcommand.progress", pct));
            }
            if (written < chunks.size()) return false;

            long tEnd = System.nanoTime();
            ParcelRecord r = store.get(parcel);
            r.chunkMillis = (tEnd - tChunks0) / 1_000_000L;

            // Bridges and captures are filled before the status flip and the save, so the
            // persisted ACTIVE record is complete.
            activate(r, plan);
            r.status = ParcelRecord.Status.ACTIVE;
            store.save();

            long total = (tEnd - t0) / 1_000_000L;
            RkdCommand.LOGGER.info("Arena parcel {}: {}² map planned in {} ms (attempt {}), {} chunks written in {} ms (stamping {} ms CPU), total {} ms",
                    parcel, plan.size, r.planMillis, plan.attempt, chunks.size(), r.chunkMillis,
                    ArenaChunkGenerator.FILL_NANOS.get() / 1_000_000L, total);
            feedback.accept(Component.m_237110_("message.rkdcommand.done",
                    parcel, plan.size, r.planMillis, chunks.size(), r.chunkMillis, total,
                    plan.bridges.size(), plan.structures.size(), plan.resources.size()));
            if (!plan.warnings.isEmpty())
                feedback.accept(Component.m_237110_("message.rkdcommand.warnings",
                        String.join(", ", plan.warnings)));
            // Only the original requester is moved, and only if they are online and asked for it.
            if (teleport && requester != null) {
                ServerPlayer p = server.m_6846_().m_11259_(requester);
                if (p != null) teleport(p, parcel, 0);
            }
            return true;
        }
    }

    /** Fill the parcel record's bridge and capture-point records from the plan. */
    void activate(ParcelRecord r, MapPlan plan) {
        // The map origin converts plan-relative coordinates into world coordinates for each
        // record.
        int mx = Parcels.mapX(r.index, plan.size), mz = Parcels.mapZ(r.index, plan.size);
        r.bridges.clear();
        for (Bridge bridge : plan.bridges) r.bridges.add(BridgeRecord.fromPlan(plan, bridge, mx, mz));
        r.captures.clear();
        // Only structures whose type is capturable become capture records.
        for (Structure s : plan.structures) if (s.type.capturable) r.captures.add(CaptureRecord.fromPlan(s, mx, mz));
    }

    /** Sends players in the parcel back, drops its live state and queues a reset job. */
    public boolean reset(int parcel, Consumer<Component> feedback) {
        ParcelRecord r = store.parcels.get(parcel);
        // Refuses missing and FREE parcels and any parcel with a job still queued.
        if (r == null || r.status == ParcelRecord.Status.FREE || busy(parcel)) return false;
        MapPlan plan = ParcelPlans.get(parcel);
        // Uses the loaded plan when there is one, or else the size parsed from the stored options
        // string, as when ParcelPlans is empty after a restart.
        int size = plan != null ? plan.size : MapOptions.parse(r.options).size;
        ServerLevel level = arena();
        // Iterates a copy because leave teleports players out of this level's player list.
        for (ServerPlayer p : new ArrayList<>(level.m_6907_()))
            if (Parcels.at(p.m_146903_(), p.m_146907_()) == parcel) leave(p);
        CaptureRegistry.removeBars(r);
        BridgeRegistry.cancelRepairs(parcel);
        // Once the plan is gone, startPos, sendBorder and playerTick treat the parcel as having no
        // map.
        ParcelPlans.remove(parcel);
        r.status = ParcelRecord.Status.RESETTING;
        store.save();
        resetting.add(new ResetJob(parcel, size, feedback));
        return true;
    }

    /** Clears the parcel's map area plus a 64-block ring around it in place:
     *  non-empty sections are swapped for fresh ones and the chunk is
     *  re-broadcast; ring chunks never generated on disk are skipped.
     *  Paced to a configured number of chunks per tick. */
    final class ResetJob {
        final int parcel;
        final Consumer<Component> feedback;
        final List<ChunkPos> chunks = new ArrayList<>();
        int next;
        final long t0 = System.nanoTime();

        ResetJob(int parcel, int size, Consumer<Component> feedback) {
            this.parcel = parcel;
            this.feedback = feedback;
            // With size 64 at mx=0, x runs from floorDiv(-64,16)=-4 to floorDiv(127,16)=7, which
            // is 12 columns. That gives 144 chunks with the same span in z.
            int mx = Parcels.mapX(parcel, size), mz = Parcels.mapZ(parcel, size), ring = 64;
            ServerLevel level = arena();
            for (int cz = Math.floorDiv(mz - ring, 16); cz <= Math.floorDiv(mz + size + ring - 1, 16); cz++)
                for (int cx = Math.floorDiv(mx - ring, 16); cx <= Math.floorDiv(mx + size + ring - 1, 16); cx++) {
                    ChunkPos cp = new ChunkPos(cx, cz);
                    chunks.add(cp);
                    // probe existence of the ring chunks up front so chunks that
                    // were never generated are skipped without a synchronous disk read
                    boolean inMap = cp.m_45608_() >= mx && cp.m_45604_() < mx + size
                            && cp.m_45609_() >= mz && cp.m_45605_() < mz + size;
                    // The future yields the stored chunk tag, where an empty result means the
                    // chunk was never generated.
                    if (!inMap) exists.put(cp, level.m_7726_().f_8325_.m_223454_(cp));
                }
        }

        /**
         * Declared after the constructor but initialised before its body runs, so the constructor
         * can already fill it.
         */
        final Map<ChunkPos, CompletableFuture<Optional<CompoundTag>>> exists = new HashMap<>();

        boolean tick(ServerLevel level) {
            // The configured per-tick chunk count paces the reset.
            int n = Config.RESET_PER_TICK.get();
            for (int k = 0; k < n && next < chunks.size(); k++) {
                ChunkPos cp = chunks.get(next);
                var f = exists.get(cp);
                // The probe matters only when the chunk is not already available without loading.
                if (f != null && level.m_7726_().m_7587_(cp.f_45578_, cp.f_45579_, ChunkStatus.f_62314_, false) == null) {
                    // Breaking instead of skipping keeps the queue in order, so later chunks wait
                    // behind this one.
                    if (!f.isDone()) break;           // probe still reading → wait a tick
                    if (f.join().isEmpty()) { next++; continue; } // never generated → skip
                }
                clearChunk(level, cp);
                next++;
            }
            if (next < chunks.size()) return false;

            ParcelRecord r = store.get(parcel);
            // Ends DIRTY rather than FREE, so allocate does not offer the slot again from here.
            r.status = ParcelRecord.Status.DIRTY;
            r.bridges.clear();
            r.captures.clear();
            store.save();
            long ms = (System.nanoTime() - t0) / 1_000_000L;
            RkdCommand.LOGGER.info("Arena parcel {} reset: {} chunks in {} ms", parcel, chunks.size(), ms);
            feedback.accept(Component.m_237110_("message.rkdcommand.reset_done",
                    parcel, chunks.size(), ms));
            return true;
        }
    }

    /**
     * Empties one chunk in place and pushes the result to clients.
     */
    public static void clearChunk(ServerLevel level, ChunkPos cp) {
        LevelChunk chunk = level.m_6325_(cp.f_45578_, cp.f_45579_);
        Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        LevelChunkSection[] sections = chunk.m_7103_();
        // drop block entities first
        for (BlockPos p : new ArrayList<>(chunk.m_62954_().keySet())) chunk.m_8114_(p);
        for (int i = 0; i < sections.length; i++) {
            // Only non-empty sections are replaced, and each replacement's light section is
            // updated to match.
            if (!sections[i].m_188008_()) {
                sections[i] = new LevelChunkSection(biomes);
                level.m_7726_().m_7827_().m_6191_(SectionPos.m_123196_(cp, level.m_151568_(i)), true);
            }
        }
        // The heightmaps are recomputed because the blocks they were derived from are gone.
        Heightmap.m_64256_(chunk, EnumSet.of(
                Heightmap.Types.WORLD_SURFACE,
                Heightmap.Types.MOTION_BLOCKING,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Heightmap.Types.OCEAN_FLOOR));

        // despawn non-player entities in the chunk
        AABB box = new AABB(
                cp.m_45604_(), level.m_141937_(), cp.m_45605_(),
                cp.m_45608_() + 1, level.m_151558_(), cp.m_45609_() + 1);
        for (Entity e : level.m_6249_(null, box,
                e -> !(e instanceof Player))) {
            e.m_146870_();
        }

        // Flagged so the cleared contents get saved over the old chunk data.
        chunk.m_8092_(true);
        var packet = new ClientboundLevelChunkWithLightPacket(
                chunk, level.m_5518_(), null, null);
        // Resends the whole chunk to players tracking it, since replacing sections produces no
        // block updates.
        for (ServerPlayer p : level.m_7726_().f_8325_.m_183262_(cp, false)) {
            p.f_8906_.m_9829_(packet);
        }
    }

    void tick() {
        ServerLevel level = arena();
        // Without the arena level nothing runs and the tick counter does not advance.
        if (level == null) return;
        ticks++;
        // Jobs tick in queue order. A job returning true is done or failed and is removed.
        Iterator<GenerateJob> it = generating.iterator();
        while (it.hasNext()) if (it.next().tick(level)) it.remove();
        Iterator<ResetJob> it2 = resetting.iterator();
        while (it2.hasNext()) if (it2.next().tick(level)) it2.remove();

        BridgeRegistry.tick(this, level);
        if (ticks % 10 == 0) CaptureRegistry.tick(this, level, ticks);
        if (ticks % 600 == 0) store.saveIfDirty();
    }

    // ── movement ────────────────────────────────────────────────────────────

    /** Standing-top position of a team start inside a parcel, or null without a plan. */
    public BlockPos startPos(int parcel, int team) {
        MapPlan plan = ParcelPlans.get(parcel);
        if (plan == null) return null;
        // Falls back to the first start when no start matches team and player 0, and the last
        // matching start wins. An empty start list throws here.
        MapPlan.Start st = plan.starts.get(0);
        for (MapPlan.Start s : plan.starts) if (s.team() == team && s.player() == 0) st = s;
        int mx = Parcels.mapX(parcel, plan.size), mz = Parcels.mapZ(parcel, plan.size);
        // Adding 1 to the stored height gives the block above the terrain, where a player stands.
        int h = plan.height[plan.idx(st.x(), st.z())];
        return new BlockPos(mx + st.x(), h + 1, mz + st.z());
    }

    public boolean teleport(ServerPlayer p, int parcel, int team) {
        BlockPos pos = startPos(parcel, team);
        ServerLevel level = arena();
        if (pos == null || level == null) return false;
        // The return point is recorded only when entering from outside the arena, so hopping
        // between parcels keeps the original one.
        if (p.m_9236_().m_46472_() != Parcels.ARENA) {
            CompoundTag back = new CompoundTag();
            back.m_128359_("dim", p.m_9236_().m_46472_().m_135782_().toString());
            back.m_128347_("x", p.m_20185_());
            back.m_128347_("y", p.m_20186_());
            back.m_128347_("z", p.m_20189_());
            back.m_128350_("yaw", p.m_146908_());
            p.getPersistentData().m_128365_("rkdcommand.return", back);
        }
        // The +0.5 offsets centre the player on the block. The yaw is kept and the pitch is fixed
        // at 30.
        p.m_8999_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5,
                p.m_146908_(), 30f);
        // Forgetting the cached parcel forces sendBorder to send, even when the player was already
        // in this parcel.
        borderSent.remove(p.m_20148_());
        sendBorder(p); // send the border right away
        return true;
    }

    public void leave(ServerPlayer p) {
        CompoundTag back = p.getPersistentData().m_128469_("rkdcommand.return");
        ServerLevel target = server.m_129783_();
        double x, y, z;
        float yaw = p.m_146908_();
        // Without a saved return point, the player goes to a position read from the default target
        // level, centred on its block.
        if (back.m_128441_("dim")) {
            ServerLevel l = server.m_129880_(ResourceKey.m_135785_(
                    Registries.f_256858_,
                    new ResourceLocation(back.m_128461_("dim"))));
            // An unknown saved dimension keeps the default target but still uses the saved
            // coordinates.
            if (l != null) target = l;
            x = back.m_128459_("x");
            y = back.m_128459_("y");
            z = back.m_128459_("z");
            yaw = back.m_128457_("yaw");
        } else {
            BlockPos s = target.m_220360_();
            x = s.m_123341_() + 0.5;
            y = s.m_123342_();
            z = s.m_123343_() + 0.5;
        }
        // The entry is removed so the next teleport from outside records a fresh return point.
        p.getPersistentData().m_128473_("rkdcommand.return");
        borderSent.remove(p.m_20148_());
        p.m_8999_(target, x, y, z, yaw, p.m_146909_());
    }

    void sendBorder(ServerPlayer p) {
        if (p.m_9236_().m_46472_() != Parcels.ARENA) return;
        int parcel = Parcels.at(p.m_146903_(), p.m_146907_());
        MapPlan plan = parcel < 0 ? null : ParcelPlans.get(parcel);
        if (plan == null) return;
        Integer sent = borderSent.get(p.m_20148_());
        // The packet goes out once per parcel change, not on every tick.
        if (sent != null && sent == parcel) return;
        borderSent.put(p.m_20148_(), parcel);

        WorldBorder border = new WorldBorder();
        int mx = Parcels.mapX(parcel, plan.size), mz = Parcels.mapZ(parcel, plan.size);
        // Centred on the map square. With mx=1000 and size 256, the centre is 1128 and the width
        // is 256.
        border.m_61949_(mx + plan.size / 2.0, mz + plan.size / 2.0);
        border.m_61917_(plan.size);
        border.m_61952_(0);
        p.f_8906_.m_9829_(new ClientboundInitializeBorderPacket(border));
    }

    /** Client border sync plus clamping survival players to the parcel's map area. */
    void playerTick(ServerPlayer p) {
        if (p.m_9236_().m_46472_() != Parcels.ARENA) {
            borderSent.remove(p.m_20148_());
            return;
        }
        sendBorder(p);
        // Clamping is skipped when disabled in config and for players exempted by the two checks.
        if (!Config.CLAMP_TO_BORDER.get() || p.m_7500_() || p.m_5833_()) return;
        int parcel = Parcels.at(p.m_146903_(), p.m_146907_());
        MapPlan plan = parcel < 0 ? null : ParcelPlans.get(parcel);
        if (plan == null) return;
        int mx = Parcels.mapX(parcel, plan.size), mz = Parcels.mapZ(parcel, plan.size);
        // Keeps one block inside each edge. With mx=1000 and size 256, x stays within 1001 to
        // 1255, and y is left alone.
        double x = Math.max(mx + 1, Math.min(mx + plan.size - 1, p.m_20185_()));
        double z = Math.max(mz + 1, Math.min(mz + plan.size - 1, p.m_20189_()));
        if (x != p.m_20185_() || z != p.m_20189_()) {
            p.m_6021_(x, p.m_20186_(), z);
        }
    }

    /**
     * Compares dimension keys by reference, the same way the other arena checks here do.
     */
    public static boolean inArena(Level level) {
        return level.m_46472_() == Parcels.ARENA;
    }
}
