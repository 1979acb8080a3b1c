/*
 * Sets up one versioned network channel and five message types that carry traffic-control state,
 * keyed by long values, between client and server. Client requests for gate lengths,
 * pedestrian-gate states and relay links land in shared static maps on the receiving side. A link
 * request is answered with a success flag and, only on success, a sync message the client mirrors
 * into its own map. CHANNEL stays null until init runs, so init must come before any send.
 */
package com.example.trafficcontrol.network;

import io.netty.buffer.ByteBuf;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent.Context;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod(ModPacketHandler.MODID)
public class ModPacketHandler {
    public static final String MODID = "trafficcontrol";
    /**
     * Both sides accept only this exact string, so a client and server with different values
     * refuse to connect.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static SimpleChannel CHANNEL;
    /**
     * Discriminators are handed out in registration order, 0 through 4, so both sides must
     * register the messages in the same order to agree on ids.
     */
    private static int id = 0;
    public static final Map<Long, Integer> GATE_LENGTHS = new HashMap<>();
    public static final Map<Long, Boolean> PEDESTRIAN_GATES = new HashMap<>();
    /**
     * Maps each target to the one relay case linked to it; a target is never relinked once
     * present, because the handler uses putIfAbsent.
     */
    public static final Map<Long, Long> RELAY_LINKS = new HashMap<>();
    /**
     * Client-side copy of the links, filled only by sync messages from the server.
     */
    public static final Map<Long, Long> CLIENT_RELAY_LINKS = new HashMap<>();
    /**
     * Holds the flag from the most recent link response received on the client.
     */
    public static boolean lastLinkSucceeded;

    /**
     * Constructing the mod instance is what builds the channel and registers the messages.
     */
    public ModPacketHandler() { init(); }

    /**
     * Post-increment returns the current value and then bumps it, so the first call yields 0 and
     * the next yields 1.
     */
    private static int nextId() { return id++; }

    public static void init() {
        CHANNEL = NetworkRegistry.ChannelBuilder.named(new ResourceLocation(MODID, "main"))
                .networkProtocolVersion(() -> PROTOCOL_VERSION)
                .clientAcceptedVersions(PROTOCOL_VERSION::equals)
                .serverAcceptedVersions(PROTOCOL_VERSION::equals)
                .simpleChannel();

        // Client -> 服务端
        CHANNEL.messageBuilder(SetGateLengthPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(SetGateLengthPacket::encode)
                .decoder(SetGateLengthPacket::decode)
                .consumerMainThread(SetGateLengthPacket::handle)
                .add();

        // Client -> 服务端
        CHANNEL.messageBuilder(RelayCaseLinkPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(RelayCaseLinkPacket::encode)
                .decoder(RelayCaseLinkPacket::decode)
                .consumerMainThread(RelayCaseLinkPacket::handle)
                .add();

        // Client -> 服务端
        CHANNEL.messageBuilder(PedestrianGateUpdatePacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(PedestrianGateUpdatePacket::decode)
                .encoder(PedestrianGateUpdatePacket::encode)
                .consumerMainThread(PedestrianGateUpdatePacket::handle)
                .add();

        // 服务端 -> 客户端
        CHANNEL.messageBuilder(RelayCaseLinkResponsePacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RelayCaseLinkResponsePacket::encode)
                .decoder(RelayCaseLinkResponsePacket::decode)
                .consumerMainThread(RelayCaseLinkResponsePacket::handle)
                .add();

        // 服务端 -> 客户端
        CHANNEL.messageBuilder(RelayCaseSyncPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RelayCaseSyncPacket::encode)
                .decoder(RelayCaseSyncPacket::decode)
                .consumerMainThread(RelayCaseSyncPacket::handle)
                .add();
    }

    public static void sendToPlayer(Object msg, ServerPlayer player) {
        // Sends in the play-to-client direction over the connection reached through the given
        // player.
        CHANNEL.sendTo(msg, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void sendToServer(Object msg) {
        CHANNEL.sendToServer(msg);
    }

    public record SetGateLengthPacket(long pos, int length) {
        /**
         * Writes an 8-byte long followed by a 4-byte int, 12 bytes in all; decode must read the
         * fields in the same order.
         */
        public void encode(ByteBuf buf) { buf.writeLong(pos).writeInt(length); }
        public static SetGateLengthPacket decode(ByteBuf buf) { return new SetGateLengthPacket(buf.readLong(), buf.readInt()); }
        public void handle(Supplier<Context> ctx) { GATE_LENGTHS.put(pos, length); }
    }

    public record PedestrianGateUpdatePacket(long pos, boolean open) {
        public void encode(ByteBuf buf) { buf.writeLong(pos).writeBoolean(open); }
        public static PedestrianGateUpdatePacket decode(ByteBuf buf) { return new PedestrianGateUpdatePacket(buf.readLong(), buf.readBoolean()); }
        public void handle(Supplier<Context> ctx) { PEDESTRIAN_GATES.put(pos, open); }
    }

    public record RelayCaseLinkPacket(long relayCase, long target) {
        public void encode(ByteBuf buf) { buf.writeLong(relayCase).writeLong(target); }
        public static RelayCaseLinkPacket decode(ByteBuf buf) { return new RelayCaseLinkPacket(buf.readLong(), buf.readLong()); }
        public void handle(Supplier<Context> ctx) {
            // putIfAbsent returns null only when the target had no entry: a request of case 3 for
            // target 7 stores 7 to 3 and gives true, while a later request of case 9 for target 7
            // keeps 3 and gives false.
            boolean linked = RELAY_LINKS.putIfAbsent(target, relayCase) == null;
            // The response is sent whether or not the link took, while the sync follows only on
            // success.
            sendToPlayer(new RelayCaseLinkResponsePacket(linked), ctx.get().getSender());
            if (linked) sendToPlayer(new RelayCaseSyncPacket(relayCase, target), ctx.get().getSender());
        }
    }

    public record RelayCaseLinkResponsePacket(boolean linked) {
        public void encode(ByteBuf buf) { buf.writeBoolean(linked); }
        public static RelayCaseLinkResponsePacket decode(ByteBuf buf) { return new RelayCaseLinkResponsePacket(buf.readBoolean()); }
        public void handle(Supplier<Context> ctx) { lastLinkSucceeded = linked; }
    }

    public record RelayCaseSyncPacket(long relayCase, long target) {
        public void encode(ByteBuf buf) { buf.writeLong(relayCase).writeLong(target); }
        public static RelayCaseSyncPacket decode(ByteBuf buf) { return new RelayCaseSyncPacket(buf.readLong(), buf.readLong()); }
        /**
         * Keyed by target, matching the server map, so the client can look up the linked case from
         * a target.
         */
        public void handle(Supplier<Context> ctx) { CLIENT_RELAY_LINKS.put(target, relayCase); }
    }
}
