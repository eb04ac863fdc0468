package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Minecraft's ServerGamePacketListenerImpl: the members the mod calls, in their plainest working form. */
/** A player's connection: the packets it was sent, in order. */
public class ServerGamePacketListenerImpl {
    public final List<Packet<?>> sent = new ArrayList<>();

    /** send */
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
    }
}
