package de.peldedor.command.client;

import de.peldedor.command.sim.map.MapOptions;

import net.minecraft.client.Minecraft;

/** Handlers that need client-only classes. */
public final class ClientHooks {
    private ClientHooks() {}

    /** Opens the lobby pre-populated with the given encoded map options. */
    public static void openLobby(String options) {
        // Parses the encoded options into a new MapOptions, then replaces whatever screen is open
        // with the lobby.
        Minecraft.m_91087_().m_91152_(new LobbyScreen(MapOptions.parse(options)));
    }
}
