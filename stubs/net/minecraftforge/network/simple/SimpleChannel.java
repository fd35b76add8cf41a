// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel: encodes each message into a FriendlyByteBuf, decodes it, runs the handler.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                              Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Invalid discriminator " + index + " on " + name);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate discriminator " + index + " on " + name);
        if (byType.containsKey(messageType)) throw new IllegalArgumentException("Duplicate message type " + messageType.getName() + " on " + name);
        Message<M> m = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byType.put(messageType, m);
        byIndex.put(index, m);
    }

    /** Client -> server: the sender is the launcher's client player. */
    public <M> void sendToServer(M message) {
        // Unlike Forge, nothing crosses a connection: the sender is whatever
        // NetworkHooks.clientPlayer returns, which is null by default, and the handler has run
        // before this call returns.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, NetworkHooks.clientPlayer.get());
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) { sendToServer(message); return; }
        for (ServerPlayer p : target.players()) {
            if (p == null) continue;
            if (NetworkHooks.hasClient.test(p)) {
                deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
            } else {
                encode(message, NetworkDirection.PLAY_TO_CLIENT); // still checks the encoder
                // A player without the launcher's client gets no delivery at all, only the encode
                // check and a printed line, where Forge would send the packet.
                NetworkHooks.print.accept("[packet " + p.m_6302_() + "] " + message.getClass().getSimpleName());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> lookup(M message, NetworkDirection dir) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        if (m.direction.isPresent() && m.direction.get() != dir)
            throw new IllegalStateException("Message " + message.getClass().getName() + " on " + name + " is registered for " + m.direction.get() + ", sent " + dir);
        return m;
    }

    private <M> FriendlyByteBuf encode(M message, NetworkDirection dir) {
        Message<M> m = lookup(message, dir);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(m.index);
        m.encoder.accept(message, buf);
        return buf;
    }

    /** Encodes, decodes on the "other side" and hands the copy to the handler, as the network thread would. */
    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection dir, ServerPlayer sender) {
        // Forge decodes and handles on the receiving network thread; here encoding, decoding and
        // the handler call all run one after another on the sending thread.
        FriendlyByteBuf buf = encode(message, dir);
        int index = buf.readByte() & 0xFF;
        Message<Object> m = (Message<Object>) byIndex.get(index);
        Object decoded = m.decoder.apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(dir, sender);
        m.handler.accept(decoded, () -> ctx);
    }
}
