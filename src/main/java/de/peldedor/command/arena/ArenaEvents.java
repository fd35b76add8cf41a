/*
 * Connects the arena code to the Forge event bus: server start and stop, ticks, command
 * registration and explosions. Before the server starts, aboutToStart loads the ArenaStore,
 * restores plans for active parcels and wipes the region files of other used ones. The store is
 * parked in pendingStore and handed to ArenaManager.start once the server has started. The tick
 * and explosion listeners act only while ArenaManager.get() is non-null.
 */
package de.peldedor.command.arena;

import de.peldedor.command.RkdCommand;
import de.peldedor.command.cmd.CommandTree;
import de.peldedor.command.play.BridgeRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/** Wires {@link ArenaManager} to the server lifecycle and the command tree. */
public final class ArenaEvents {

    /**
     * Set by aboutToStart and cleared once ServerStartedEvent hands it to ArenaManager, so it
     * holds a store only between those two events.
     */
    private static ArenaStore pendingStore;

    private ArenaEvents() {}

    public static void register() {
        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener(ArenaEvents::aboutToStart);
        bus.addListener((ServerStartedEvent e) -> {
            ArenaManager.start(e.getServer(), pendingStore);
            pendingStore = null;
        });
        bus.addListener((ServerStoppingEvent e) -> ArenaManager.stop());
        // The phase check is needed because Forge posts each tick event twice, once for START and
        // once for END.
        bus.addListener((TickEvent.ServerTickEvent e) -> {
            if (e.phase == TickEvent.Phase.END && ArenaManager.get() != null)
                ArenaManager.get().tick();
        });
        bus.addListener((TickEvent.PlayerTickEvent e) -> {
            // Runs only for ServerPlayer and only when p.f_19797_ is a multiple of 10, so
            // client-side player ticks are skipped.
            if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p
                    && p.f_19797_ % 10 == 0 && ArenaManager.get() != null)
                ArenaManager.get().playerTick(p);
        });
        bus.addListener((RegisterCommandsEvent e) ->
                CommandTree.register(e.getDispatcher(), e.getBuildContext()));
        // explosions in the arena damage bridges
        bus.addListener((ExplosionEvent.Detonate e) -> {
            if (e.getLevel() instanceof ServerLevel level
                    && ArenaManager.inArena(level) && ArenaManager.get() != null)
                BridgeRegistry.onExplosion(
                        ArenaManager.get(), level, e.getExplosion(), e.getAffectedBlocks());
        });
    }

    /**
     * Loads the parcel store before the server starts: active parcels keep
     * their plans, every other used parcel has its region files wiped and is
     * dropped from the store.
     */
    static void aboutToStart(ServerAboutToStartEvent e) {
        Path world = e.getServer().m_129843_(LevelResource.f_78182_);
        ArenaStore store = new ArenaStore(world);
        store.load();
        // ParcelPlans is static and outlives a server within one process, so it is emptied before
        // the active plans are re-added.
        ParcelPlans.clear();
        Path dim = DimensionType.m_196975_(Parcels.ARENA, world);
        int wiped = 0;
        for (ParcelRecord r : store.parcels.values()) {
            if (r.status == ParcelRecord.Status.ACTIVE) {
                ParcelPlans.remember(r.index, r.options);
            } else if (r.status != ParcelRecord.Status.FREE) {
                wipe(dim, r.index);
                r.status = ParcelRecord.Status.FREE;
                r.bridges.clear();
                r.captures.clear();
                wiped++;
            }
        }
        // After the loop every record is ACTIVE or FREE, so this leaves only the ACTIVE parcels in
        // the saved store.
        store.parcels.values().removeIf(r -> r.status == ParcelRecord.Status.FREE);
        if (wiped > 0)
            RkdCommand.LOGGER.info("[RKD] Command: wiped {} used arena parcel(s)", wiped);
        store.save();
        pendingStore = store;
    }

    /**
     * Deletes the region, entity and poi files covering a parcel so it is
     * generated fresh.
     */
    static void wipe(Path dim, int parcel) {
        // Each region file spans 512 blocks per side, and floorDiv rounds negatives down: originX
        // = -3000 gives region -6, where plain division would give -5. The loops then delete a 4
        // by 4 block of region files, 2048 blocks per side, starting at that corner.
        int rx0 = Math.floorDiv(Parcels.originX(parcel), 512);
        int rz0 = Math.floorDiv(Parcels.originZ(parcel), 512);
        for (String sub : new String[]{"region", "entities", "poi"}) {
            for (int rz = rz0; rz < rz0 + 4; rz++) {
                for (int rx = rx0; rx < rx0 + 4; rx++) {
                    try {
                        Files.deleteIfExists(dim.resolve(sub).resolve("r." + rx + "." + rz + ".mca"));
                    } catch (IOException ex) {
                        RkdCommand.LOGGER.warn("Could not delete arena region {}/{}/{}",
                                sub, rx, rz, ex);
                    }
                }
            }
        }
    }

    static ResourceLocation id(String p) {
        return new ResourceLocation(RkdCommand.MOD_ID, p);
    }
}
