/*
 * Wires the mod at startup. It gives TdData a loader that reads resources from the rkdcommand mod
 * file, then registers the registry entries, network, game events and lobby. Last, it runs client
 * setup only on the client distribution.
 */
package de.peldedor.command.td.mc;

import de.peldedor.command.lobby.LobbyMod;
import de.peldedor.command.td.TdData;
import de.peldedor.command.td.client.TdClient;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.locating.IModFile;

/** Sets up Command TD: data resources, registry, network, events, the lobby
 *  and the client side. */
public final class TdMod {
    private TdMod() {
    }

    public static void init(IEventBus modBus) {
        // Each path is split on "/" into segments for findResource; a missing file or any
        // exception gives null instead of a stream.
        TdData.resources = path -> {
            try {
                IModFile file = ModList.get().getModFileById("rkdcommand").getFile();
                Path p = file.findResource(path.split("/"));
                return Files.exists(p) ? Files.newInputStream(p) : null;
            } catch (Exception e) {
                return null;
            }
        };
        TdRegistry.register(modBus);
        TdNet.register();
        TdEvents.register();
        LobbyMod.init(modBus);
        // The nested supplier keeps TdClient from being loaded unless running on the client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TdClient.init(modBus));
    }
}
