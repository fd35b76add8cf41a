/*
 * Holds the latest lobby state pushed by the server in static fields and reacts to each incoming
 * lobby message by storing it, switching screens or showing a toast. init must be given the mod
 * event bus so the key mapping is registered, and it adds a client tick listener that turns
 * presses of that key into OPEN requests. The browser, room and shop screens read rooms, room and
 * meta from these fields.
 */
package de.peldedor.command.lobby.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.peldedor.command.lobby.LobbyNet;
import de.peldedor.command.meta.MetaProfile;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/** Client-side lobby state and the key that asks the server to open the lobby. */
public final class LobbyClient {
    /**
     * Each field is replaced whole by handle; rooms and meta stay null until their first message,
     * and room is null while the player is in no room.
     */
    public static LobbyNet.Rooms rooms;
    public static LobbyNet.RoomView room;
    public static MetaProfile meta;

    /** Rebindable in the controls. */
    public static final KeyMapping OPEN = new KeyMapping("key.rkdcommand.lobby",
            KeyConflictContext.IN_GAME, InputConstants.f_84822_, "key.categories.rkdcommand.td");

    private LobbyClient() {}

    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent e) -> e.register(OPEN));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            // Only the END phase is handled, so each tick is processed once; the loop sends one
            // OPEN request for every time OPEN.m_90859_ returns true.
            if (e.phase != TickEvent.Phase.END) return;
            while (OPEN.m_90859_()) LobbyNet.toServer(LobbyNet.Kind.OPEN, 0, "", "");
        });
    }

    /** Handle a lobby message from the server. */
    public static void handle(Object m) {
        Minecraft mc = Minecraft.m_91087_();
        if (m instanceof LobbyNet.Rooms r) {
            // Only stored; the browser reads it every frame, so no screen needs refreshing here.
            rooms = r;
        } else if (m instanceof LobbyNet.RoomView v) {
            room = v;
            if (mc.f_91080_ instanceof RoomScreen rs) rs.refresh();
        } else if (m instanceof LobbyNet.NoRoom n) {
            room = null;
            // Losing the room swaps an open RoomScreen for the browser; any other screen is left
            // as it is.
            if (mc.f_91080_ instanceof RoomScreen) mc.m_91152_(new LobbyBrowserScreen());
            if (n.reason().equals("kicked"))
                mc.m_91300_().m_94922_(SystemToast.m_94847_(mc, SystemToast.SystemToastIds.PERIODIC_NOTIFICATION,
                        Component.m_237115_("lobby.rkdcommand.title"),
                        Component.m_237115_("lobby.rkdcommand.kicked")));
        } else if (m instanceof LobbyNet.Invite inv) {
            mc.m_91300_().m_94922_(SystemToast.m_94847_(mc,
                    SystemToast.SystemToastIds.PERIODIC_NOTIFICATION,
                    Component.m_237110_("lobby.rkdcommand.invite_toast", inv.host()),
                    Component.m_237113_(inv.roomName())));
        } else if (m instanceof LobbyNet.Open o) {
            switch (o.what()) {
                // what 0 opens the browser and 1 the room screen, each skipped if already showing,
                // and 1 also needs a known room. Any other value opens the meta shop with the
                // current screen as its parent, which its back button returns to.
                case 0 -> { if (!(mc.f_91080_ instanceof LobbyBrowserScreen)) mc.m_91152_(new LobbyBrowserScreen()); }
                case 1 -> { if (room != null && !(mc.f_91080_ instanceof RoomScreen)) mc.m_91152_(new RoomScreen()); }
                default -> mc.m_91152_(new MetaShopScreen(mc.f_91080_));
            }
        } else if (m instanceof LobbyNet.Meta mt) {
            meta = MetaProfile.fromJson(mt.json());
        }
    }

    /**
     * False whenever no room view has arrived or NoRoom has cleared it.
     */
    public static boolean amHost() { return room != null && room.host().equals(room.you()); }
}
