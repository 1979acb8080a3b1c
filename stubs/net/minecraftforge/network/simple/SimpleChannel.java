// Forge stand-in.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import java.util.*;
import java.util.function.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent.Context;

public class SimpleChannel {
    private final Map<Class<?>, Consumer<Object>> handlers = new HashMap<>();

    /**
     * The id and direction are ignored; Forge uses the id as the packet discriminator.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type);
    }

    /**
     * Runs the handler in process instead of sending over the connection as Forge does.
     */
    public void sendTo(Object msg, Object connection, NetworkDirection direction) { sendToServer(msg); }

    /**
     * Calls the handler at once with the same object; an unregistered class gives a
     * NullPointerException.
     */
    public void sendToServer(Object msg) { handlers.get(msg.getClass()).accept(msg); }

    public class MessageBuilder<M> {
        private final Class<M> type;

        MessageBuilder(Class<M> type) { this.type = type; }

        /**
         * Dropped, so messages are never serialized, unlike Forge.
         */
        public MessageBuilder<M> encoder(BiConsumer<M, ByteBuf> encoder) { return this; }
        public MessageBuilder<M> decoder(Function<ByteBuf, M> decoder) { return this; }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<Context>> consumer) {
            // Uses a new blank ServerPlayer as sender and runs at once, where Forge queues on the
            // main thread.
            handlers.put(type, msg -> consumer.accept(type.cast(msg), () -> new Context(new ServerPlayer())));
            return this;
        }

        /**
         * Empty; Forge registers the message only here.
         */
        public void add() {}
    }
}
