package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/* Stand-in for Minecraft's ServerGamePacketListenerImpl: the members the mod calls, in their plainest working form. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** teleport(x, y, z, yaw, pitch): the player on the server, and, as the position sent to its client, the client's player */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        f_9743_.m_6034_(x, y, z);
        f_9743_.m_146922_(yaw);
        f_9743_.m_146926_(pitch);
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.m_91087_();
        if (client != null && client.f_91074_ != null && client.f_91074_.m_20148_().equals(f_9743_.m_20148_())) {
            client.f_91074_.m_7678_(x, y, z, yaw, pitch);
        }
    }

    /** The packets this player was sent, in order. */
    public final java.util.List<net.minecraft.network.protocol.Packet<?>> sent = new java.util.ArrayList<>();

    /** send */
    public void m_9829_(net.minecraft.network.protocol.Packet<?> packet) {
        sent.add(packet);
    }
}
