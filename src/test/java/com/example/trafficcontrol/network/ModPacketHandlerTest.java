/*
 * Sends one packet of each kind through ModPacketHandler's static sendToServer and checks the
 * static maps it fills. The assert lines only run when the JVM is started with -ea.
 */
package com.example.trafficcontrol.network;

import static com.example.trafficcontrol.network.ModPacketHandler.*;

public class ModPacketHandlerTest {
    public static void main(String[] args) {
        new ModPacketHandler();
        sendToServer(new SetGateLengthPacket(1, 5));
        sendToServer(new PedestrianGateUpdatePacket(2, true));
        sendToServer(new RelayCaseLinkPacket(3, 4));
        assert lastLinkSucceeded;
        // Linking case 5 to relay 4, which case 3 already holds, must fail.
        sendToServer(new RelayCaseLinkPacket(5, 4));
        assert !lastLinkSucceeded;
        assert GATE_LENGTHS.get(1L) == 5 && PEDESTRIAN_GATES.get(2L);
        assert RELAY_LINKS.get(4L) == 3 && CLIENT_RELAY_LINKS.get(4L) == 3;
        System.out.println("1 passed, 0 failed");
    }
}
