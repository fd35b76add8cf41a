/*
 * Defines the battle network channel and its messages: server-to-client records carry HUD state,
 * killfeed lines, screen openings and minigame sessions, and client-to-server records carry lobby
 * starts, unit orders, placements, building actions and minigame input. register() pairs each
 * record with an encoder, a decoder and a handler, and gives each one an id from a shared counter
 * in call order, so both sides must run the same registration sequence. Inbound handlers are
 * queued onto the main thread. Server-bound handlers pass the sending player on to BattleManager
 * or the current Battle, and client-bound handlers reach BattleClient only on the client dist.
 * send() and toServer() are the outgoing entry points.
 */
package de.peldedor.command.battle;

import de.peldedor.command.battle.client.BattleClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The battle channel, with a single protocol version. */
public final class BattleNet {
    /**
     * Both acceptance predicates compare against this string, so client and server accept each
     * other on this channel only when each reports exactly "1".
     */
    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("rkdcommand", "battle"), () -> PROTOCOL,
            PROTOCOL::equals, PROTOCOL::equals);

    /**
     * Next message id, incremented once per s2c or c2s call; when register() runs once, Hud gets
     * 0, the messages follow in call order, and MinigameResult gets 9.
     */
    private static int id;

    private BattleNet() {}

    // ---- server -> client -------------------------------------------------

    public record Cap(int owner, int holder, float control, boolean contested, int x, int z) {}

    public record Bld(int id, int type, int team, int x, int y, int z, int hp,
                      int max, float bonus, int bonusTicks, int queue, float progress,
                      boolean repairing) {}

    /** Per-player battle state; NONE when the player is not in a battle. */
    public record Hud(int battleId, int phase, int mode, int teams, int myTeam,
                      int[] scores, int scoreLimit, int timeLeft, int respawn,
                      int protect, int ore, int units, int unitCap, boolean rts,
                      int presentMask, int aliveMask, int winner, int returnTicks,
                      List<Cap> caps, List<Bld> buildings) {
        /**
         * myTeam, timeLeft, respawn and winner are -1 here. write() sends myTeam through writeByte
         * and the other three through writeInt, and readByte and readInt are signed, so -1 arrives
         * as -1.
         */
        public static final Hud NONE = new Hud(0, 0, 0, 0, -1, new int[0], 0,
                -1, -1, 0, 0, 0, 0, false, 0, 0, -1, 0, List.of(), List.of());

        /**
         * The field order here is the wire format: read() must consume the same fields in the same
         * order, with the read call that matches each write call, so adding a field means changing
         * both methods together.
         */
        void write(FriendlyByteBuf b) {
            b.m_130130_(battleId);
            // phase, mode, teams and myTeam travel as single bytes and come back through the
            // signed readByte, so values above 127 arrive negative; for example, 200 becomes -56.
            b.writeByte(phase);
            b.writeByte(mode);
            b.writeByte(teams);
            b.writeByte(myTeam);
            b.m_130089_(scores);
            b.m_130130_(scoreLimit);
            b.writeInt(timeLeft);
            b.writeInt(respawn);
            b.m_130130_(protect);
            b.m_130130_(ore);
            b.m_130130_(units);
            b.m_130130_(unitCap);
            b.writeBoolean(rts);
            b.m_130130_(presentMask);
            b.m_130130_(aliveMask);
            b.writeInt(winner);
            b.m_130130_(returnTicks);
            // Each list is prefixed by its size so read() knows how many entries follow.
            b.m_130130_(caps.size());
            for (Cap c : caps) {
                b.writeByte(c.owner);
                b.writeByte(c.holder);
                b.writeFloat(c.control);
                b.writeBoolean(c.contested);
                b.writeInt(c.x);
                b.writeInt(c.z);
            }
            b.m_130130_(buildings.size());
            for (Bld d : buildings) {
                b.m_130130_(d.id);
                b.writeByte(d.type);
                b.writeByte(d.team);
                b.writeInt(d.x);
                b.writeInt(d.y);
                b.writeInt(d.z);
                b.m_130130_(d.hp);
                b.m_130130_(d.max);
                b.writeFloat(d.bonus);
                b.m_130130_(d.bonusTicks);
                b.writeByte(d.queue);
                b.writeFloat(d.progress);
                b.writeBoolean(d.repairing);
            }
        }

        static Hud read(FriendlyByteBuf b) {
            int id = b.m_130242_();
            int phase = b.readByte();
            int mode = b.readByte();
            int teams = b.readByte();
            int my = b.readByte();
            int[] scores = b.m_130116_(16);
            int limit = b.m_130242_();
            int time = b.readInt();
            int resp = b.readInt();
            int prot = b.m_130242_();
            int ore = b.m_130242_();
            int units = b.m_130242_();
            int cap = b.m_130242_();
            boolean rts = b.readBoolean();
            int present = b.m_130242_();
            int alive = b.m_130242_();
            int winner = b.readInt();
            int ret = b.m_130242_();
            // The cap count is clamped to 256, which bounds both the loop and the list's initial
            // capacity; a count of 300 reads 256 entries.
            int n = Math.min(b.m_130242_(), 256);
            List<Cap> caps = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                // The argument order matches the write order in write(), because Java evaluates
                // constructor arguments left to right.
                caps.add(new Cap(b.readByte(), b.readByte(), b.readFloat(), b.readBoolean(),
                        b.readInt(), b.readInt()));
            }
            // The building count is clamped the same way, to 512.
            n = Math.min(b.m_130242_(), 512);
            List<Bld> blds = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                blds.add(new Bld(b.m_130242_(), b.readByte(), b.readByte(), b.readInt(),
                        b.readInt(), b.readInt(), b.m_130242_(), b.m_130242_(),
                        b.readFloat(), b.m_130242_(), b.readByte(), b.readFloat(), b.readBoolean()));
            }
            return new Hud(id, phase, mode, teams, my, scores, limit, time, resp, prot,
                    ore, units, cap, rts, present, alive, winner, ret, caps, blds);
        }
    }

    /** A killfeed line. */
    public record Feed(String killer, int killerTeam, String victim, int victimTeam, String item) {}

    /** Opens one of the battle screens with its data. */
    public record Open(int screen, String data) {}

    /** Opens a minigame session for a building. */
    public record MinigameOpen(int type, int session, long seed, int building) {}

    // ---- client -> server -------------------------------------------------

    /** Starts a battle from the lobby with the given spec and team. */
    public record StartBattle(String spec, int team) {}

    /** Unit orders. */
    public record Order(int[] ids, int type, double x, double y, double z, int target, int building) {}

    /** RTS building placement from the build panel. */
    public record Place(int type, int x, int z) {}

    /** Per-building actions from the building panel; arg meaning per action. */
    public record BuildingAction(int building, int action, int arg) {}

    /** A minigame button press. */
    public record Press(int session, int clientMs) {}

    public record MinigameResult(int session, int[] a, int[] b) {}

    // ---- registration -----------------------------------------------------

    public static void register() {
        // Hud reuses the record's own write/read pair; every other message supplies its codec
        // inline.
        s2c(Hud.class, Hud::write, Hud::read, m -> client(() -> BattleClient.hud(m)));
        s2c(Feed.class, (m, b) -> {
            b.m_130070_(m.killer);
            b.writeByte(m.killerTeam);
            b.m_130070_(m.victim);
            b.writeByte(m.victimTeam);
            b.m_130070_(m.item);
        }, b -> new Feed(b.m_130136_(64), b.readByte(), b.m_130136_(64), b.readByte(),
                b.m_130136_(128)), m -> client(() -> BattleClient.feed(m)));
        s2c(Open.class, (m, b) -> {
            b.m_130130_(m.screen);
            b.m_130070_(m.data);
        }, b -> new Open(b.m_130242_(), b.m_130136_(4096)), m -> client(() -> BattleClient.open(m)));
        s2c(MinigameOpen.class, (m, b) -> {
            b.m_130130_(m.type);
            b.m_130130_(m.session);
            b.writeLong(m.seed);
            b.m_130130_(m.building);
        }, b -> new MinigameOpen(b.m_130242_(), b.m_130242_(), b.readLong(), b.m_130242_()),
                m -> client(() -> BattleClient.minigame(m)));

        c2s(StartBattle.class, (m, b) -> {
            b.m_130070_(m.spec);
            b.writeInt(m.team);
        }, b -> new StartBattle(b.m_130136_(1024), b.readInt()),
                (m, p) -> BattleManager.startFromLobby(p, m.spec, m.team));
        c2s(Order.class, (m, b) -> {
            b.m_130089_(m.ids);
            b.writeByte(m.type);
            b.writeDouble(m.x);
            b.writeDouble(m.y);
            b.writeDouble(m.z);
            b.writeInt(m.target);
            b.writeInt(m.building);
        }, b -> new Order(b.m_130116_(256), b.readByte(), b.readDouble(), b.readDouble(),
                b.readDouble(), b.readInt(), b.readInt()), (m, p) -> {
            // Orders, placements, building actions and minigame input are dropped without effect
            // when BattleManager.current() returns null, so they act only while a battle is
            // current.
            Battle bt = BattleManager.current();
            if (bt != null) bt.order(p, m);
        });
        c2s(Place.class, (m, b) -> {
            b.writeByte(m.type);
            b.writeInt(m.x);
            b.writeInt(m.z);
        }, b -> new Place(b.readByte(), b.readInt(), b.readInt()), (m, p) -> {
            Battle bt = BattleManager.current();
            if (bt != null) bt.place(p, m.type, m.x, m.z);
        });
        c2s(BuildingAction.class, (m, b) -> {
            b.m_130130_(m.building);
            // action and arg are sent as single bytes, so each must fit the signed byte range to
            // arrive unchanged.
            b.writeByte(m.action);
            b.writeByte(m.arg);
        }, b -> new BuildingAction(b.m_130242_(), b.readByte(), b.readByte()), (m, p) -> {
            Battle bt = BattleManager.current();
            if (bt != null) bt.buildingAction(p, m.building, m.action, m.arg);
        });
        c2s(Press.class, (m, b) -> {
            b.m_130130_(m.session);
            b.m_130130_(m.clientMs);
        }, b -> new Press(b.m_130242_(), b.m_130242_()), (m, p) -> {
            Battle bt = BattleManager.current();
            if (bt != null) bt.minigamePress(p, m.session);
        });
        c2s(MinigameResult.class, (m, b) -> {
            b.m_130130_(m.session);
            b.m_130089_(m.a);
            b.m_130089_(m.b);
        }, b -> new MinigameResult(b.m_130242_(), b.m_130116_(256), b.m_130116_(256)), (m, p) -> {
            Battle bt = BattleManager.current();
            if (bt != null) bt.minigameResult(p, m.session, m.a, m.b);
        });
    }

    /**
     * Runs r only on the client dist; elsewhere the supplier is never invoked, so the message has
     * no effect there.
     */
    static void client(Runnable r) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> r);
    }

    static <T> void s2c(Class<T> type, BiConsumer<T, FriendlyByteBuf> enc,
                        Function<FriendlyByteBuf, T> dec, Consumer<T> handler) {
        // The decoded message is handed over on the network context, so the handler is queued with
        // enqueueWork to run on the main thread, and the packet is marked handled immediately.
        CHANNEL.registerMessage(id++, type, enc, dec, (m, ctx) -> {
            ctx.get().enqueueWork(() -> handler.accept(m));
            ctx.get().setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    static <T> void c2s(Class<T> type, BiConsumer<T, FriendlyByteBuf> enc,
                        Function<FriendlyByteBuf, T> dec, BiConsumer<T, ServerPlayer> handler) {
        CHANNEL.registerMessage(id++, type, enc, dec, (m, ctx) -> {
            // The sender is read before queuing; a message without a sending player is decoded but
            // never passed to the handler.
            ServerPlayer p = ctx.get().getSender();
            ctx.get().enqueueWork(() -> {
                if (p != null) handler.accept(m, p);
            });
            ctx.get().setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Returns early for FakePlayer instances and for players whose f_8906_ is null, so callers can
     * pass any ServerPlayer without checking first.
     */
    public static void send(ServerPlayer p, Object msg) {
        if (p.f_8906_ == null || p instanceof FakePlayer) return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), msg);
    }

    /**
     * msg must be an instance of a type registered in register(), since the channel looks up its
     * id from that registration.
     */
    public static void toServer(Object msg) {
        CHANNEL.sendToServer(msg);
    }
}
