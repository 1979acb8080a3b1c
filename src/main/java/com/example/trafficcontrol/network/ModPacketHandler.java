package com.example.trafficcontrol.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModPacketHandler {
    public static final String MODID = "trafficcontrol";
    /**
     * Both sides accept only an exact string match, so changing this makes older clients and
     * servers refuse to connect.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Null until init() runs, so the send helpers below must not be called before that.
     */
    public static SimpleChannel CHANNEL;
    private static int id = 0;

    /**
     * Ids follow registration order, so client and server must register the same messages in the
     * same sequence. Inserting or reordering one shifts every later id, and mismatched peers then
     * misread packets.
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

    /**
     * msg should be one of the PLAY_TO_CLIENT types registered in init().
     */
    public static void sendToPlayer(Object msg, ServerPlayer player) {
        CHANNEL.sendTo(msg, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void sendToServer(Object msg) {
        CHANNEL.sendToServer(msg);
    }
}
