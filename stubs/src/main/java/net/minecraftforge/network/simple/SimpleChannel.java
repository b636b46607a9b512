// Stand-in for Forge's SimpleChannel
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * In-process channel between the server and the one local client: a message is written to bytes
 * (id byte, then the encoder), read back by the decoder registered under that id and handled.
 */
public class SimpleChannel {
    /** Stand-in link, set by the host: the server player of the one local client (null: none connected). */
    public static ServerPlayer localServerPlayer;

    private final ResourceLocation name;
    private final boolean versionsAccepted;
    private final Map<Class<?>, MessageBuilder<?>> byType = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name, boolean versionsAccepted) {
        this.name = name;
        this.versionsAccepted = versionsAccepted;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        if (id < 0 || id > 255) throw new IllegalArgumentException("Message id out of range: " + id);
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Server to client: reaches the local client when the target is its player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            if (player != null && player == localServerPlayer) {
                deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
            }
        }
    }

    /** Client to server: handled with the local client's server player as sender. */
    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, localServerPlayer);
    }

    private void deliver(Object message, NetworkDirection direction, ServerPlayer sender) {
        // Forge checks versions at login and refuses the connection; here the check runs on each
        // send.
        if (!versionsAccepted) throw new IllegalStateException("Channel " + name + ": connection refused, version mismatch");
        MessageBuilder<?> out = byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (out.direction != null && out.direction != direction) {
            throw new IllegalStateException(message.getClass().getName() + " is registered for " + out.direction);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.writeByte(out.id);
        out.write(message, buffer);
        MessageBuilder<?> in = byId.get(buffer.readByte() & 0xFF);
        in.receive(buffer, new NetworkEvent.Context(direction, sender));
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }

        /** Handles on the receiving side's main thread (here: at once) and marks the packet handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (message, context) -> {
                context.get().enqueueWork(() -> handler.accept(message, context));
                context.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            if (channel.byId.containsKey(id) || channel.byType.containsKey(type)) {
                throw new IllegalStateException("Message id " + id + " or type " + type.getName() + " already registered");
            }
            channel.byId.put(id, this);
            channel.byType.put(type, this);
        }

        private void write(Object message, FriendlyByteBuf buffer) { encoder.accept(type.cast(message), buffer); }

        private void receive(FriendlyByteBuf buffer, NetworkEvent.Context context) {
            M message = decoder.apply(buffer);
            consumer.accept(message, () -> context);
        }
    }
}
