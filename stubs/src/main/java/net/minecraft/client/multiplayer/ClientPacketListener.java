package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Minecraft's ClientPacketListener: the members the mod calls, in their plainest working form. */
/** The client's side of its connection: the packets it sends, in order. */
public class ClientPacketListener {
    public final List<Packet<?>> sent = new ArrayList<>();

    /** send */
    public void m_104955_(Packet<?> packet) {
        sent.add(packet);
    }
}
