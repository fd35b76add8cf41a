/*
 * Connects the lobby to the mod and game event buses. The item and network channel are registered
 * up front. LobbyManager and MetaProfiles start once the server has started and stop while it is
 * stopping. Server ticks, logins and logouts are forwarded to the running LobbyManager. Client UI
 * setup runs only on the client distribution.
 */
package de.peldedor.command.lobby;

import de.peldedor.command.lobby.client.LobbyClient;
import de.peldedor.command.meta.MetaProfiles;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;

/**
 * Wiring for the multiplayer lobby: network, item, server lifecycle, login/
 * logout, the tick driver, the client UI and the meta profile store.
 */
public final class LobbyMod {
    private LobbyMod() {}

    public static void init(final IEventBus modBus) {
        LobbyRegistry.register(modBus);
        LobbyNet.register();

        // Each forwarding listener below checks LobbyManager.get() against null and does nothing
        // when no manager is available.
        final IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener((ServerStartedEvent e) -> {
            LobbyManager.start(e.getServer());
            MetaProfiles.start(e.getServer());
        });
        bus.addListener((ServerStoppingEvent e) -> {
            LobbyManager.stop();
            MetaProfiles.stop();
        });
        bus.addListener((TickEvent.ServerTickEvent e) -> {
            // Only the END phase is used, so the lobby advances once per server tick rather than
            // twice.
            if (e.phase == TickEvent.Phase.END && LobbyManager.get() != null) LobbyManager.get().tick();
        });
        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            final Player p = e.getEntity();
            if (p instanceof final ServerPlayer sp && LobbyManager.get() != null) LobbyManager.get().login(sp);
        });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            final Player p = e.getEntity();
            if (p instanceof final ServerPlayer sp && LobbyManager.get() != null) LobbyManager.get().logout(sp);
        });

        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LobbyClient.init(modBus));
    }
}
