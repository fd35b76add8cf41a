// Stand-in for Forge's net.minecraftforge.network.NetworkEvent (written from the mod's calls): the packet handler context.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The sending player for C->S packets; null for S->C. */
        public ServerPlayer getSender() { return sender; }

        /** Runs the work on the receiving side's main thread at its next tick. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> f = new CompletableFuture<>();
            Consumer<Runnable> queue = direction.getReceptionSide().isServer() ? NetworkHooks.serverQueue : NetworkHooks.clientQueue;
            queue.accept(() -> {
                try { work.run(); f.complete(null); }
                catch (Throwable e) { e.printStackTrace(); f.completeExceptionally(e); }
            });
            return f;
        }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }

    }
}
