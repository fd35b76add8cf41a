/*
 * Defines the lobby's one network channel and its message records, each with a hand-written
 * encoder and decoder that must read fields in exactly the order they were written. Messages
 * registered through s2c are queued on receipt and handed to LobbyClient.handle on the client. Act
 * goes the other way and is queued into LobbyManager.act for the sender. Server code reaches one
 * player with send, and client code issues operations with toServer.
 */
package de.peldedor.command.lobby;

import de.peldedor.command.lobby.client.LobbyClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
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
 * Wire contract of the lobby: one {@link SimpleChannel} carries every
 * lobby message under the {@code 1} protocol version.
 *
 * <p>The server pushes a {@link Summary} list (rooms view) or a
 * {@link RoomView} (room view); clients send {@link Act} requests.
 */
public final class LobbyNet {
    private static final String PROTOCOL = "1";

    /**
     * Both acceptance tests require the exact string PROTOCOL, so peers holding a different value
     * refuse the channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("rkdcommand", "lobby"),
        () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private LobbyNet() {}

    /** A room as seen in the browse list. */
    public record Summary(int id, String name, String host, String mode, String map,
                          String towers, String difficulty, int players, int max,
                          String state, boolean locked, boolean isPublic) {}

    /**
     * Rooms is the browse payload sent as one message: the summary list followed by coins, level
     * and myRoom.
     */
    public record Rooms(List<Summary> rooms, long coins, int level, int myRoom) {
        void write(final FriendlyByteBuf b) {
            b.m_130130_(rooms.size());
            for (final Summary s : rooms) {
                b.m_130130_(s.id); b.m_130070_(s.name); b.m_130070_(s.host);
                b.m_130070_(s.mode); b.m_130070_(s.map); b.m_130070_(s.towers);
                b.m_130070_(s.difficulty); b.m_130130_(s.players); b.m_130130_(s.max);
                b.m_130070_(s.state); b.writeBoolean(s.locked); b.writeBoolean(s.isPublic);
            }
            // myRoom is shifted by one so that -1 (no room) fits a var-int
            b.m_130103_(coins); b.m_130130_(level); b.m_130130_(myRoom + 1);
        }

        /**
         * Reads the count first, then each Summary's twelve fields in the order write emitted
         * them; the trailing myRoom has the write-side shift undone, so a stored 0 becomes -1 and
         * a stored 4 becomes room 3.
         */
        static Rooms read(final FriendlyByteBuf b) {
            final int n = b.m_130242_();
            final List<Summary> l = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                l.add(new Summary(b.m_130242_(), b.m_130277_(), b.m_130277_(), b.m_130277_(),
                    b.m_130277_(), b.m_130277_(), b.m_130277_(), b.m_130242_(), b.m_130242_(),
                    b.m_130277_(), b.readBoolean(), b.readBoolean()));
            }
            return new Rooms(l, b.m_130258_(), b.m_130242_(), b.m_130242_() - 1);
        }
    }

    public record MemberView(String uuid, String name, int team, boolean ready,
                             boolean online, String title) {}

    public record RoomView(int id, String name, String host, String mode, String settings,
                           int max, boolean hasPassword, boolean isPublic, String state,
                           List<MemberView> members, List<String> chat, String lastResult,
                           String you) {
        /**
         * Member team travels as a single byte, which holds the 0/1 team values; each chat line is
         * written with a 512 bound that read passes as well.
         */
        void write(final FriendlyByteBuf b) {
            b.m_130130_(id); b.m_130070_(name); b.m_130070_(host); b.m_130070_(mode);
            b.m_130070_(settings); b.m_130130_(max); b.writeBoolean(hasPassword);
            b.writeBoolean(isPublic); b.m_130070_(state);
            b.m_130130_(members.size());
            for (final MemberView m : members) {
                b.m_130070_(m.uuid); b.m_130070_(m.name); b.writeByte(m.team);
                b.writeBoolean(m.ready); b.writeBoolean(m.online); b.m_130070_(m.title);
            }
            b.m_130130_(chat.size());
            for (final String c : chat) b.m_130072_(c, 512);
            b.m_130070_(lastResult); b.m_130070_(you);
        }

        static RoomView read(final FriendlyByteBuf b) {
            final int id = b.m_130242_();
            final String name = b.m_130277_();
            final String host = b.m_130277_();
            final String mode = b.m_130277_();
            final String settings = b.m_130277_();
            final int max = b.m_130242_();
            final boolean pw = b.readBoolean();
            final boolean pub = b.readBoolean();
            final String state = b.m_130277_();
            // n is reused: first the member count, then after the member loop the chat line count,
            // matching the two size prefixes write emits.
            int n = b.m_130242_();
            final List<MemberView> ms = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                ms.add(new MemberView(b.m_130277_(), b.m_130277_(), b.readByte(),
                    b.readBoolean(), b.readBoolean(), b.m_130277_()));
            }
            n = b.m_130242_();
            final List<String> chat = new ArrayList<>();
            for (int i = 0; i < n; i++) chat.add(b.m_130136_(512));
            return new RoomView(id, name, host, mode, settings, max, pw, pub, state, ms,
                chat, b.m_130277_(), b.m_130277_());
        }
    }

    /** Tells the client it is not in a room, with a reason key. */
    public record NoRoom(String reason) {}

    /** Invitation to a room. */
    public record Invite(int room, String roomName, String host) {}

    public record Open(int what) {}

    /** Meta data as a JSON blob. */
    public record Meta(String json) {}

    /**
     * Act carries the ordinal of a Kind as one byte, so reordering or inserting constants changes
     * what existing numbers mean to the other side.
     */
    public enum Kind {
        LIST, CLOSE, CREATE, JOIN, SPECTATE, LEAVE, READY, TEAM, SETTINGS,
        KICK, HOST, INVITE, START, CHAT, META, META_BUY, META_SELECT, OPEN
    }

    /** Client → server operation. */
    public record Act(int kind, int room, String a, String b) {}

    public static void register() {
        // Ids come from a counter in call order: Rooms gets 0, RoomView 1, through Meta 5 and Act
        // 6, so inserting a registration shifts every later id and both sides must register
        // identically.
        int id = 0;
        s2c(id++, Rooms.class, Rooms::write, Rooms::read);
        s2c(id++, RoomView.class, RoomView::write, RoomView::read);
        s2c(id++, NoRoom.class, (m, b) -> b.m_130070_(m.reason), b -> new NoRoom(b.m_130277_()));
        s2c(id++, Invite.class, (m, b) -> { b.m_130130_(m.room); b.m_130070_(m.roomName); b.m_130070_(m.host); },
            b -> new Invite(b.m_130242_(), b.m_130277_(), b.m_130277_()));
        s2c(id++, Open.class, (m, b) -> b.m_130130_(m.what), b -> new Open(b.m_130242_()));
        s2c(id++, Meta.class, (m, b) -> b.m_130072_(m.json, 65536), b -> new Meta(b.m_130136_(65536)));

        CHANNEL.registerMessage(id++, Act.class,
            (m, b) -> { b.writeByte(m.kind); b.m_130130_(m.room); b.m_130072_(m.a, 2048); b.m_130072_(m.b, 256); },
            b -> new Act(b.readByte(), b.m_130242_(), b.m_130136_(2048), b.m_130136_(256)),
            (m, ctx) -> {
                // The sender is captured before the work is queued onto the main thread; the
                // queued task runs LobbyManager.act and drops the request when there is no sender
                // or no manager.
                final ServerPlayer p = ctx.get().getSender();
                ctx.get().enqueueWork(() -> {
                    if (p != null && LobbyManager.get() != null) LobbyManager.get().act(p, m);
                });
                ctx.get().setPacketHandled(true);
            }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    private static <T> void s2c(final int id, final Class<T> type,
                                final BiConsumer<T, FriendlyByteBuf> enc,
                                final Function<FriendlyByteBuf, T> dec) {
        CHANNEL.registerMessage(id, type, enc, dec,
            (m, ctx) -> {
                // Every s2c type goes through the single LobbyClient.handle entry, queued onto the
                // main thread and run only on the client distribution.
                ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> LobbyClient.handle(m)));
                ctx.get().setPacketHandled(true);
            }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void send(final ServerPlayer p, final Object msg) {
        // Targets one player; a RuntimeException thrown while sending is swallowed, so callers get
        // no signal that the message was not sent.
        try { CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), msg); } catch (final RuntimeException ignored) {}
    }

    public static void toServer(final Kind k, final int room, final String a, final String b) {
        // Null strings become empty ones before the Act is built, since the encoder writes a and b
        // unconditionally.
        CHANNEL.sendToServer(new Act(k.ordinal(), room, a == null ? "" : a, b == null ? "" : b));
    }
}
