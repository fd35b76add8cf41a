/*
 * Defines the tower defense game's packet format on one Forge SimpleChannel and connects the
 * decoded packets to their handlers. Each server-to-client record has a writer and a matching
 * reader, and every reader must consume values in the same order and with the paired call its
 * writer used. register() gives out ids in call order. Through s2c(), each client-bound message
 * goes to TdClientState on the client's main thread. The two command messages, Action and Start,
 * are queued to TdManager on the server's main thread. send() targets one player and swallows
 * failures, while toServer() sends from the client.
 */
package de.peldedor.command.td.mc;

import de.peldedor.command.td.TdData;
import de.peldedor.command.td.client.TdClientState;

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
 * Netzwerkpakete für das Tower-Defense-Minispiel. Alles läuft über einen eigenen
 * SimpleChannel ("rkdcommand:td").
 *
 * <p>Pakete vom Server an den Client werden clientseitig an
 * {@link TdClientState} weitergereicht; Befehle vom Client landen im
 * {@link TdManager}.</p>
 */
public final class TdNet {
    /**
     * Client and server each accept a peer only if its version string equals this one. Any change
     * to an encoder or reader in this class alters the wire format, so it needs a new value here.
     */
    private static final String PROTOCOL = "3";

    /**
     * The channel is created in the static initializer but carries no messages until register()
     * runs. Both sides must run register() before any packet is sent.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("rkdcommand", "td"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private TdNet() {}

    /* ----- Datenträger (s2c) ----- */

    public record Field(int session, String rules, int fx0, int fz0, int floorY, int slot, String theme) {
        /**
         * fx0 and fz0 use fixed-width writeInt, and the other ints use m_130130_. read() mirrors
         * this sequence inside one constructor call, which works because Java evaluates arguments
         * left to right.
         */
        void write(FriendlyByteBuf b) {
            b.m_130130_(session); b.m_130070_(rules); b.writeInt(fx0); b.writeInt(fz0);
            b.m_130130_(floorY); b.m_130130_(slot); b.m_130070_(theme);
        }

        static Field read(FriendlyByteBuf b) {
            return new Field(b.m_130242_(), b.m_130277_(), b.readInt(), b.readInt(), b.m_130242_(), b.m_130242_(), b.m_130277_());
        }
    }

    /**
     * crystals packs one 4-bit count per crystal sort. For crystals = 0x321, crystal(1) = (0x321
     * >> 4) & 0xF = 2 and crystal(2) = 3, so each count lies in 0..15.
     */
    public record TowerInfo(int id, String type, int level, int x, int y, int owner, int builder, int targeting,
                            int invested, int refund, int kills, long damage, int branch, int crystals, String module) {
        /** Kristallzahl einer Sorte (je Sorte 4 Bit in {@code crystals}). */
        public int crystal(int idx) { return (crystals >> (4 * idx)) & 0xF; }
    }
    public record Towers(List<TowerInfo> towers) {
        void write(FriendlyByteBuf b) {
            b.m_130130_(towers.size());
            for (TowerInfo t : towers) {
                // level, owner, builder and targeting (and branch below) are written as single
                // bytes and read back with the signed readByte. They survive the round trip only
                // within -128..127; a level of 200 would come back as -56.
                b.m_130130_(t.id); b.m_130070_(t.type); b.writeByte(t.level); b.m_130130_(t.x); b.m_130130_(t.y);
                b.writeByte(t.owner); b.writeByte(t.builder); b.writeByte(t.targeting);
                // damage is the only long and is paired with m_130258_ in read(). Changing its
                // writer without its reader shifts every later field of this tower and of all
                // towers after it.
                b.m_130130_(t.invested); b.m_130130_(t.refund); b.m_130130_(t.kills); b.m_130103_(t.damage);
                b.writeByte(t.branch); b.m_130130_(t.crystals); b.m_130070_(t.module);
            }
        }

        static Towers read(FriendlyByteBuf b) {
            // The count comes first, so an empty tower list is just a zero count and the loop
            // below does not run.
            int n = b.m_130242_();
            List<TowerInfo> l = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                l.add(new TowerInfo(b.m_130242_(), b.m_130277_(), b.readByte(), b.m_130242_(), b.m_130242_(),
                        b.readByte(), b.readByte(), b.readByte(), b.m_130242_(), b.m_130242_(), b.m_130242_(),
                        b.m_130258_(), b.readByte(), b.m_130242_(), b.m_130277_()));
            }
            return new Towers(l);
        }
    }

    public record Hud(int wave, int total, int timer, int lives, int maxLives, int gold, int interest, int creeps,
                      int kills, int leaks, boolean auto, boolean paused, int phase, String difficulty,
                      int[] powerups, int[] cooldowns, List<String> nextCreeps, List<Integer> nextCounts,
                      boolean nextBoss, int bonus, int players, int goldMode, float tickMs,
                      int spawning, int waveGold, int danger) {
        void write(FriendlyByteBuf b) {
            // timer goes out shifted up by one, and read() subtracts one again. A timer of -1 is
            // sent as 0 and restored as -1, and 30 is sent as 31 and restored as 30.
            b.m_130130_(wave); b.m_130130_(total); b.m_130130_(timer + 1); b.m_130130_(lives); b.m_130130_(maxLives);
            b.m_130130_(gold); b.m_130130_(interest); b.m_130130_(creeps); b.m_130130_(kills); b.m_130130_(leaks);
            b.writeBoolean(auto); b.writeBoolean(paused); b.writeByte(phase); b.m_130070_(difficulty);
            b.m_130089_(powerups); b.m_130089_(cooldowns);
            // Only nextCreeps.size() is sent, and nextCounts is indexed in parallel. nextCounts
            // needs at least that many entries: extra counts are not sent, and a shorter list
            // throws IndexOutOfBoundsException.
            b.m_130130_(nextCreeps.size());
            for (int i = 0; i < nextCreeps.size(); i++) {
                b.m_130070_(nextCreeps.get(i));
                b.m_130130_(nextCounts.get(i));
            }
            b.writeBoolean(nextBoss);
            b.m_130130_(bonus); b.m_130130_(players); b.writeByte(goldMode); b.writeFloat(tickMs);
            b.m_130130_(spawning); b.m_130130_(waveGold); b.m_130130_(danger);
        }

        static Hud read(FriendlyByteBuf b) {
            int wave = b.m_130242_(), total = b.m_130242_(), timer = b.m_130242_() - 1, lives = b.m_130242_(),
                max = b.m_130242_(), gold = b.m_130242_(), interest = b.m_130242_(), creeps = b.m_130242_(),
                kills = b.m_130242_(), leaks = b.m_130242_();
            boolean auto = b.readBoolean();
            boolean paused = b.readBoolean();
            // phase, like goldMode later, is a single signed byte and round-trips only within
            // -128..127.
            int phase = b.readByte();
            String diff = b.m_130277_();
            int[] pu = b.m_130100_(), cd = b.m_130100_();
            int n = b.m_130242_();
            List<String> nc = new ArrayList<>(n);
            List<Integer> nn = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                nc.add(b.m_130277_());
                nn.add(b.m_130242_());
            }
            boolean boss = b.readBoolean();
            // The last seven values are read inside the constructor call. Left-to-right evaluation
            // takes them in the write order: bonus, players, goldMode, tickMs, spawning, waveGold,
            // danger.
            return new Hud(wave, total, timer, lives, max, gold, interest, creeps, kills, leaks,
                    auto, paused, phase, diff, pu, cd, nc, nn, boss, b.m_130242_(), b.m_130242_(),
                    b.readByte(), b.readFloat(), b.m_130242_(), b.m_130242_(), b.m_130242_());
        }
    }

    /** Kosmetische Effekt-Ereignisse für den Client. */
    public record FxEvent(int type, int fx, float x1, float y1, float x2, float y2, float value, boolean air1, boolean air2) {}
    public record Fx(List<FxEvent> events) {
        void write(FriendlyByteBuf b) {
            b.m_130130_(events.size());
            for (FxEvent e : events) {
                b.writeByte(e.type); b.writeByte(e.fx);
                b.writeFloat(e.x1); b.writeFloat(e.y1); b.writeFloat(e.x2); b.writeFloat(e.y2); b.writeFloat(e.value);
                // Both air flags share one byte, with bit 0 for air1 and bit 1 for air2.
                // air1=false, air2=true is sent as 2, and read() recovers the flags with & 1 and &
                // 2.
                b.writeByte((e.air1 ? 1 : 0) | (e.air2 ? 2 : 0));
            }
        }

        static Fx read(FriendlyByteBuf b) {
            int n = b.m_130242_();
            List<FxEvent> l = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                // type and fx are signed bytes, so only values in -128..127 come back unchanged.
                int type = b.readByte(), fx = b.readByte();
                float x1 = b.readFloat(), y1 = b.readFloat(), x2 = b.readFloat(), y2 = b.readFloat(), v = b.readFloat();
                int air = b.readByte();
                l.add(new FxEvent(type, fx, x1, y1, x2, y2, v, (air & 1) != 0, (air & 2) != 0));
            }
            return new Fx(l);
        }
    }

    public record PlayerStat(String name, int kills, int built, long damage) {}
    public record End(boolean won, int wave, int total, int lives, int kills, int leaks, int seconds, int earned,
                      int towers, String mvpType, int mvpLevel, long mvpDamage, String difficulty,
                      List<PlayerStat> players, int returnIn) {
        void write(FriendlyByteBuf b) {
            b.writeBoolean(won); b.m_130130_(wave); b.m_130130_(total); b.m_130130_(lives);
            b.m_130130_(kills); b.m_130130_(leaks); b.m_130130_(seconds); b.m_130130_(earned);
            b.m_130130_(towers); b.m_130070_(mvpType); b.m_130130_(mvpLevel); b.m_130103_(mvpDamage);
            b.m_130070_(difficulty);
            // Each player entry is name, kills, built, damage, and read() builds PlayerStat in
            // exactly that order.
            b.m_130130_(players.size());
            for (PlayerStat p : players) {
                b.m_130070_(p.name); b.m_130130_(p.kills); b.m_130130_(p.built); b.m_130103_(p.damage);
            }
            b.m_130130_(returnIn);
        }

        static End read(FriendlyByteBuf b) {
            boolean won = b.readBoolean();
            int wave = b.m_130242_(), total = b.m_130242_(), lives = b.m_130242_(), kills = b.m_130242_(),
                    leaks = b.m_130242_(), seconds = b.m_130242_(), earned = b.m_130242_(), towers = b.m_130242_();
            String mvp = b.m_130277_();
            int mvpL = b.m_130242_();
            long mvpD = b.m_130258_();
            String diff = b.m_130277_();
            int n = b.m_130242_();
            List<PlayerStat> ps = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                ps.add(new PlayerStat(b.m_130277_(), b.m_130242_(), b.m_130242_(), b.m_130258_()));
            }
            // returnIn is written last, so it is read as the final constructor argument after the
            // player list.
            return new End(won, wave, total, lives, kills, leaks, seconds, earned, towers, mvp, mvpL, mvpD, diff, ps, b.m_130242_());
        }
    }

    /** Shop-Zustand: Türme, Forschung, Relikte und Angebot. */
    public record Shop(List<String> towers, int[] research, List<String> relics, List<String> offer,
                       int rerollPrice, int[] bag, float overdrive, float goldBoost) {
        /**
         * The three string lists are each prefixed by their size. The int arrays research and bag
         * have no separate count here; they are handled entirely by m_130089_ on write and
         * m_130100_ on read.
         */
        void write(FriendlyByteBuf b) {
            b.m_130130_(towers.size());
            for (String t : towers) b.m_130070_(t);
            b.m_130089_(research);
            b.m_130130_(relics.size());
            for (String r : relics) b.m_130070_(r);
            b.m_130130_(offer.size());
            for (String r : offer) b.m_130070_(r);
            b.m_130130_(rerollPrice);
            b.m_130089_(bag);
            b.writeFloat(overdrive);
            b.writeFloat(goldBoost);
        }

        static Shop read(FriendlyByteBuf b) {
            int n = b.m_130242_();
            List<String> t = new ArrayList<>();
            for (int i = 0; i < n; i++) t.add(b.m_130277_());
            int[] res = b.m_130100_();
            n = b.m_130242_();
            List<String> rel = new ArrayList<>();
            for (int i = 0; i < n; i++) rel.add(b.m_130277_());
            n = b.m_130242_();
            List<String> off = new ArrayList<>();
            for (int i = 0; i < n; i++) off.add(b.m_130277_());
            // The trailing reads evaluate left to right and so match the write order: rerollPrice,
            // bag, overdrive, goldBoost.
            return new Shop(t, res, rel, off, b.m_130242_(), b.m_130100_(), b.readFloat(), b.readFloat());
        }
    }

    /** Ping-Markierung auf dem Spielfeld mit Name und Farbe. */
    public record Ping(float x, float y, String name, int color) {}

    /** Namen der bauenden Spieler und ihre flach abgelegten Positionswerte. */
    public record Builders(List<String> names, float[] pos) {}

    /** Öffnet den Lobby-Dialog mit den Startregeln. */
    public record OpenLobby(String rules) {}

    /* ----- Befehle (c2s) ----- */

    public enum Kind {
        /**
         * The constant order fixes the ordinals 0 to 19. Inserting a constant anywhere but at the
         * end renumbers every later one.
         */
        PLACE, UPGRADE, SELL, TARGET, NEXT_WAVE, POWERUP, ABILITY, LEAVE, PAUSE, AUTO, RESEARCH,
        SELL_RESEARCH, SELL_POWERUP, RELIC_PICK, RELIC_REROLL,
        BUY_ITEM, SELL_ITEM, USE_ITEM,
        PING, TELEPORT
    }

    /**
     * kind is sent as one byte, a and b through m_130130_, and s through m_130070_. The reader
     * takes s with m_130136_(64) instead of the m_130277_ used by the client-bound readers.
     */
    public record Action(int kind, int a, int b, String s) {}

    /** Start aus der Lobby: Startregeln, Spielfeld-Thema und nearby-Flag. */
    public record Start(String rules, String theme, boolean nearby) {}

    /* ----- Registrierung ----- */

    public static void register() {
        // Ids count up from 0 in call order: Field gets 0, Builders 8, Action 9 and Start 10.
        // Client and server must run this same sequence, and inserting a message shifts every
        // later id.
        int id = 0;
        s2c(id++, Field.class, Field::write, Field::read);
        s2c(id++, Towers.class, Towers::write, Towers::read);
        s2c(id++, Hud.class, Hud::write, Hud::read);
        s2c(id++, Fx.class, Fx::write, Fx::read);
        s2c(id++, End.class, End::write, End::read);
        // OpenLobby carries nothing but the rules string, so its codec is inline.
        s2c(id++, OpenLobby.class, (m, b) -> b.m_130070_(m.rules), b -> new OpenLobby(b.m_130277_()));
        s2c(id++, Shop.class, Shop::write, Shop::read);
        s2c(id++, Ping.class, (m, b) -> {
            b.writeFloat(m.x); b.writeFloat(m.y); b.m_130070_(m.name); b.writeInt(m.color);
        }, b -> new Ping(b.readFloat(), b.readFloat(), b.m_130277_(), b.readInt()));
        s2c(id++, Builders.class, (m, b) -> {
            b.m_130130_(m.names.size());
            for (String n : m.names) {
                b.m_130070_(n);
            }
            // The length of pos is sent on its own. No code here ties it to names.size(), so the
            // layout of the flat positions is settled only between the sender and TdClientState.
            b.m_130130_(m.pos.length);
            for (float f : m.pos) {
                b.writeFloat(f);
            }
        }, b -> {
            int n = b.m_130242_();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                names.add(b.m_130277_());
            }
            float[] pos = new float[b.m_130242_()];
            for (int i = 0; i < pos.length; i++) {
                pos[i] = b.readFloat();
            }
            return new Builders(names, pos);
        });

        CHANNEL.registerMessage(id++, Action.class,
                (m, b) -> { b.writeByte(m.kind); b.m_130130_(m.a); b.m_130130_(m.b); b.m_130070_(m.s); },
                b -> new Action(b.readByte(), b.m_130242_(), b.m_130242_(), b.m_130136_(64)),
                (m, ctx) -> {
                    // The sender is fetched on the network thread before the work is queued. If
                    // there is no sender or no TdManager instance, the queued task does nothing.
                    ServerPlayer p = ctx.get().getSender();
                    // enqueueWork moves td.action onto the server's main thread instead of running
                    // it on the network thread.
                    ctx.get().enqueueWork(() -> {
                        if (p != null) {
                            TdManager td = TdManager.get();

                            if (td != null) {
                                td.action(p, m);
                            }
                        }
                    });
                    // The packet is marked handled at once, even though the queued work runs
                    // later.
                    ctx.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(id++, Start.class,
                (m, b) -> { b.m_130070_(m.rules); b.m_130070_(m.theme); b.writeBoolean(m.nearby); },
                b -> new Start(b.m_130136_(4096), b.m_130136_(64), b.readBoolean()),
                (m, ctx) -> {
                    ServerPlayer p = ctx.get().getSender();
                    // Unlike Action, this handler looks up the TdManager first and then checks
                    // both the sender and the manager in one condition before starting from the
                    // lobby.
                    ctx.get().enqueueWork(() -> {
                        TdManager td = TdManager.get();
                        if (p != null && td != null) {
                            td.startFromLobby(p, m);
                        }
                    });
                    ctx.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * This is the shared registration for every client-bound message: codec pair, PLAY_TO_CLIENT
     * direction, and a handler that passes the decoded message unchanged to TdClientState.handle.
     */
    private static <T> void s2c(int id, Class<T> type,
                                BiConsumer<T, FriendlyByteBuf> enc,
                                Function<FriendlyByteBuf, T> dec) {
        CHANNEL.registerMessage(id, type, enc, dec,
                (m, ctx) -> {
                    // DistExecutor invokes the inner supplier only on Dist.CLIENT. The nested
                    // lambda keeps TdClientState from being loaded on a dedicated server.
                    ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> TdClientState.handle(m)));
                    ctx.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Any RuntimeException from the channel is dropped here. The caller gets no signal, and the
     * message is simply not delivered.
     */
    public static void send(ServerPlayer p, Object msg) {
        try {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), msg);
        } catch (RuntimeException ignored) {
            // Fehlgeschlagenes Senden wird ignoriert.
        }
    }

    /**
     * Unlike send(), this method catches nothing, so failures propagate to the caller.
     */
    public static void toServer(Object msg) {
        CHANNEL.sendToServer(msg);
    }

    public static int fxIndex(String type) {
        // Returns whatever index the built-in TdData table assigns to the effect type name.
        return TdData.builtin().fxIndex(type);
    }
}
