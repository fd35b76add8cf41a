// Launcher glue for the stand-in network (not a Forge API): where received packets' work runs and who has a client.
package net.minecraftforge.network;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class NetworkHooks {
    private NetworkHooks() {}

    /** Runs work on the server main thread at its next tick (default: the running server's execute queue). */
    public static Consumer<Runnable> serverQueue = r -> {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        if (s != null) s.execute(r); else r.run();
    };
    /** Runs work on the client main thread at its next tick. */
    public static Consumer<Runnable> clientQueue = Runnable::run;
    /** True for the ServerPlayer that has the launcher's client (default: its connection has a client); S->C packets to others are printed, not handled. */
    public static Predicate<ServerPlayer> hasClient = p -> p.f_8906_ != null && p.f_8906_.hasClient();
    /** The ServerPlayer of the launcher's client: the sender of every C->S packet. */
    public static Supplier<ServerPlayer> clientPlayer = () -> null;
    /** Where "[packet NAME] MsgClass" lines for client-less players go. */
    public static Consumer<String> print = launcher.Out::print;
}
