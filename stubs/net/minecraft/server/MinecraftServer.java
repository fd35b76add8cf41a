// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer (written from the mod's calls; plain start/tick/stop for the launcher).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.*;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server: an overworld (flat stone below y=64) and every dimension in the classpath's data/NS/dimension/*.json,
 * a world folder, player list, scoreboard, command dispatcher and a task queue run on the main thread each tick.
 */
public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private static MinecraftServer current;

    private final Path runDir, worldDir;
    private final long seed;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean running;
    private UUID owner;

    /** runDir: the run folder; the world lives in runDir/world. */
    public MinecraftServer(Path runDir) { this(runDir, 0L); }

    public MinecraftServer(Path runDir, long seed) {
        Blocks.bootstrap();
        this.runDir = runDir.toAbsolutePath().normalize();
        this.worldDir = this.runDir.resolve("world");
        this.seed = seed;
    }

    // ---- lifecycle (plain, for the launcher) ----

    /** Commands + RegisterCommandsEvent, ServerAboutToStartEvent, levels, ServerStartingEvent, ServerStartedEvent. */
    public void startServer() {
        current = this;
        serverThread = Thread.currentThread();
        ServerLifecycleHooks.setCurrentServer(this);
        try { Files.createDirectories(worldDir); } catch (Exception e) { throw new RuntimeException(e); }
        loadBiomes();
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_(), CommandBuildContext.m_255082_(registryAccess, null)));
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        createLevels();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One tick: ServerTickEvent START, queued tasks, every level's tick, ServerTickEvent END. */
    public void tickServer() {
        serverThread = Thread.currentThread();
        tickCount++;
        // haveTime always answers true here, whereas the game's supplier reports whether the
        // current tick still has time left in its budget.
        BooleanSupplier haveTime = () -> true;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        runAllTasks();
        for (ServerLevel l : new ArrayList<>(levels.values())) l.m_8793_(haveTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    /** ServerStoppingEvent, players out, save, ServerStoppedEvent. */
    public void stopServer() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        runAllTasks();
        playerList.m_11302_();
        playerList.removeAll();
        m_129885_(false, true, false);
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
        if (current == this) current = null;
    }

    /** saveAllChunks: every level's chunks into its region files. */
    public boolean m_129885_(boolean silent, boolean flush, boolean force) {
        // silent and force are ignored and the result is always true; the game logs each level,
        // skips levels marked noSave unless forced, and returns true only if some level was saved.
        for (ServerLevel l : levels.values()) l.m_8643_(null, flush, false);
        return true;
    }

    // ---- tasks ----
    public void runAllTasks() {
        Runnable r;
        // Only the tasks queued when this call starts are run, so a task added by a running task
        // waits for the next call; the game's loop keeps polling until the queue is empty.
        int n = tasks.size();
        while (n-- > 0 && (r = tasks.poll()) != null) {
            try { r.run(); } catch (RuntimeException e) { LOGGER.error("Server task failed", e); }
        }
    }

    /**
     * Every task is queued, even one submitted on the server thread, which the game runs at once.
     */
    @Override public void execute(Runnable r) { tasks.add(r); }

    // ---- accessors the mod calls ----
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public PlayerList m_6846_() { return playerList; }
    public ServerScoreboard m_129896_() { return scoreboard; }
    public Commands m_129892_() { return commands; }
    public RegistryAccess m_206579_() { return registryAccess; }
    public Path m_129843_(LevelResource r) { return worldDir.resolve(r.m_78187_()).normalize(); }
    /** isSingleplayerOwner: the player set by setSingleplayerOwner (PlayerList sets the first op that joins). */
    public boolean m_7779_(com.mojang.authlib.GameProfile p) { return owner != null && p != null && owner.equals(p.getId()); }
    public void setSingleplayerOwner(UUID id) { owner = id; }
    public UUID singleplayerOwner() { return owner; }

    // ---- world setup ----

    private void loadBiomes() {
        Registry<Biome> biomes = registryAccess.m_175515_(Registries.f_256952_);
        if (!biomes.m_6566_().contains(new ResourceLocation("minecraft", "plains")))
            Registry.m_122965_(biomes, new ResourceLocation("minecraft", "plains"), new Biome(true, 0.8f, 0.4f));
        for (Map.Entry<ResourceLocation, JsonElement> e : DataFiles.list("worldgen/biome").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            // Missing has_precipitation, temperature or downfall fall back to true, 0.8 and 0.4
            // here; the game's biome codec requires all three fields.
            boolean precip = !o.has("has_precipitation") || o.get("has_precipitation").getAsBoolean();
            float temp = o.has("temperature") ? o.get("temperature").getAsFloat() : 0.8f;
            float down = o.has("downfall") ? o.get("downfall").getAsFloat() : 0.4f;
            Registry.m_122965_(biomes, e.getKey(), new Biome(precip, temp, down));
        }
    }

    private void createLevels() {
        Map<ResourceLocation, JsonElement> types = DataFiles.list("dimension_type");
        Registry<Biome> biomes = registryAccess.m_175515_(Registries.f_256952_);
        Holder<Biome> plains = biomes.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", "plains"))).orElseThrow();
        // The overworld is always flat on plains, so a data/minecraft/dimension/overworld.json is
        // skipped by the containsKey check below.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, DimensionType.OVERWORLD, new FlatLevelSource(plains), seed));
        RegistryOps<JsonElement> ops = RegistryOps.m_255058_(JsonOps.INSTANCE, registryAccess);
        for (Map.Entry<ResourceLocation, JsonElement> e : DataFiles.list("dimension").entrySet()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, e.getKey());
            if (levels.containsKey(key)) continue;
            JsonObject o = e.getValue().getAsJsonObject();
            DimensionType type = DimensionType.OVERWORLD;
            if (o.has("type") && o.get("type").isJsonPrimitive()) {
                JsonElement t = types.get(new ResourceLocation(o.get("type").getAsString()));
                if (t != null) type = dimensionType(t.getAsJsonObject());
            } else if (o.has("type") && o.get("type").isJsonObject()) {
                type = dimensionType(o.get("type").getAsJsonObject());
            }
            DataResult<ChunkGenerator> gen = ChunkGenerator.f_62136_.parse(ops, o.get("generator"));
            if (gen.result().isEmpty()) {
                LOGGER.error("Dimension {}: generator not decoded: {}", e.getKey(), gen.error().map(x -> x.message()).orElse("?"));
                continue;
            }
            levels.put(key, new ServerLevel(this, key, type, gen.result().get(), seed));
            LOGGER.info("Dimension {} created ({})", e.getKey(), gen.result().get().getClass().getSimpleName());
        }
    }

    private static DimensionType dimensionType(JsonObject t) {
        int minY = t.has("min_y") ? t.get("min_y").getAsInt() : 0;
        int height = t.has("height") ? t.get("height").getAsInt() : 256;
        // Absent fields take these defaults, while the game's dimension type codec requires min_y,
        // height, logical_height, has_skylight and has_ceiling.
        int logical = t.has("logical_height") ? t.get("logical_height").getAsInt() : height;
        boolean sky = !t.has("has_skylight") || t.get("has_skylight").getAsBoolean();
        boolean ceiling = t.has("has_ceiling") && t.get("has_ceiling").getAsBoolean();
        return new DimensionType(minY, height, logical, sky, ceiling);
    }
}
