/*
 * Sets up a two-message network channel whose two version predicates accept a peer only when it
 * reports the same protocol string. `register()` installs an encoder, decoder and handler for each
 * record under fixed ids 0 and 1; `open` and `sendGenerate` only wrap an options string in a
 * record and send it. `OpenLobby` travels to one player's client, where its handler queues the
 * lobby screen on the client side. `Generate` travels to the server, where its handler checks
 * permission, parses the options and bounds the size before it starts map generation.
 */
package de.peldedor.command.net;

import de.peldedor.command.Config;
import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.client.ClientHooks;
import de.peldedor.command.cmd.CommandTree;
import de.peldedor.command.sim.map.MapOptions;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Two messages on one channel. S→C opens the lobby screen with the raw options string; C→S asks
 * the server to generate a map from an options string, which the server parses and checks itself.
 */
public final class Net {
    private Net() {}

    /**
     * Both version predicates compare against this value, so changing it makes every peer still on
     * the old value fail the handshake.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("rkdcommand", "main"),
            () -> PROTOCOL,
            p -> PROTOCOL.equals(p),
            p -> PROTOCOL.equals(p));

    public record OpenLobby(String options) {}

    public record Generate(String options) {}

    public static void register() {
        // Discriminator 0; the ids must match on both sides, since this number is what identifies
        // the message on the wire.
        CHANNEL.registerMessage(0, OpenLobby.class,
                (m, b) -> b.m_130070_(m.options),
                b -> new OpenLobby(b.m_130277_()),
                (m, ctx) -> {
                    // `DistExecutor` runs the `ClientHooks` call only on the client dist. A
                    // dedicated server that handles this message never reaches that client-only
                    // code.
                    ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                            Dist.CLIENT, () -> () -> ClientHooks.openLobby(m.options)));
                    // The packet is marked handled right away, even though the real work only runs
                    // later from the queue.
                    ctx.get().setPacketHandled(true);
                },
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(1, Generate.class,
                (m, b) -> b.m_130070_(m.options),
                // the server reads at most 4096 characters of options
                b -> new Generate(b.m_130136_(4096)),
                (m, ctx) -> {
                    // The sender is read before queuing. It is null when no player sent the
                    // packet, and the queued task then does nothing.
                    ServerPlayer p = ctx.get().getSender();
                    ctx.get().enqueueWork(() -> {
                        if (p == null || ArenaManager.get() == null) return;
                        // a crafted packet skips the client GUI gate, so the server re-checks
                        if (!CommandTree.allowed(p.m_20203_())) {
                            p.m_213846_(Component.m_237115_("message.rkdcommand.no_permission"));
                            return;
                        }
                        // A `RuntimeException` from parsing or generation turns into a bad-options
                        // message. `String.valueOf` turns a null exception message into the text
                        // "null".
                        try {
                            MapOptions options = MapOptions.parse(m.options);
                            // the slider caps size too; enforce the ceiling ourselves anyway
                            String problem = options.problem();
                            // The size ceiling is checked only when `problem()` found nothing, so
                            // an earlier problem wins. For example, size 300 with a limit of 256
                            // reports "size > 256".
                            if (problem == null && options.size > Config.MAX_MAP_SIZE.get())
                                problem = "size > " + Config.MAX_MAP_SIZE.get();
                            if (problem != null) {
                                p.m_213846_(Component.m_237110_("message.rkdcommand.bad_options", problem));
                                return;
                            }
                            // Progress and result messages from generation are sent back to the
                            // requesting player.
                            ArenaManager.get().generate(options, p, m2 -> p.m_213846_(m2), true);
                        } catch (RuntimeException e) {
                            p.m_213846_(Component.m_237110_("message.rkdcommand.bad_options", String.valueOf(e.getMessage())));
                        }
                    });
                    ctx.get().setPacketHandled(true);
                },
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public static void open(ServerPlayer p, String options) {
        // Only the given player receives the message.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new OpenLobby(options));
    }

    public static void sendGenerate(String options) {
        // Called on the client; the server handler above decides whether anything happens.
        CHANNEL.sendToServer(new Generate(options));
    }

    static void unused(FriendlyByteBuf b) {}
}
