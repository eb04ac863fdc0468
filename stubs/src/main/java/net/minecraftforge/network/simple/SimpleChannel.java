package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/* Stand-in for Forge's SimpleChannel: the members the mod calls, in their plainest working form. */
/**
 * A loopback between the stand-in client and its integrated server: a message is encoded with its encoder into a
 * buffer, decoded with its decoder and handed to its consumer with the direction and, toward the server, the
 * sending player. A message sent while another is handled waits until that one is done, as on a main thread.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byIndex = new HashMap<>();
    private final Deque<Runnable> queue = new ArrayDeque<>();
    private boolean delivering;

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index) {
        return new MessageBuilder<>(type, index, null);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(type, index, direction);
    }

    /** From the local client's player to the server, which hands on its own player of the same id. */
    public <M> void sendToServer(M message) {
        Minecraft client = Minecraft.m_91087_();
        ServerPlayer sender = client.m_91092_().getPlayers().stream()
                .filter(p -> p.m_20148_().equals(client.f_91074_.m_20148_())).findFirst().orElse(null);
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** To the target player's client: the stand-in has one, the local one; another player has none to reach. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft client = Minecraft.m_91087_();
        if (client == null || client.f_91074_ == null || !client.f_91074_.m_20148_().equals(target.player().m_20148_())) {
            return;
        }
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    private <M> void deliver(M message, NetworkEvent.Context context) {
        @SuppressWarnings("unchecked") MessageBuilder<M> builder = (MessageBuilder<M>) messages.get(message.getClass());
        if (builder == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        if (builder.direction != null && builder.direction != context.getDirection()) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " can't be sent " + context.getDirection());
        }
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(builder.index);
        builder.encoder.accept(message, buf);
        queue.add(() -> receive(buf, context));
        if (delivering) {
            return;
        }
        delivering = true;
        try {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        } finally {
            delivering = false;
        }
    }

    private void receive(ByteBuf buf, NetworkEvent.Context context) {
        receive(byIndex.get((int) buf.readUnsignedByte()), buf, context);
    }

    private <M> void receive(MessageBuilder<M> builder, ByteBuf buf, NetworkEvent.Context context) {
        M decoded = builder.decoder.apply(buf);
        builder.consumer.accept(decoded, () -> context);
        context.setPacketHandled(true);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, ByteBuf> encoder;
        private Function<ByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int index, NetworkDirection direction) {
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, ByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<ByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (byIndex.putIfAbsent(index, this) != null) {
                throw new IllegalStateException("Index " + index + " is taken on " + name);
            }
            messages.put(type, this);
        }
    }
}
