package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/* Stand-in for Minecraft's ServerGamePacketListenerImpl: the members the mod calls, in their plainest working form. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** teleport(x, y, z, yaw, pitch) */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        f_9743_.m_6034_(x, y, z);
        f_9743_.m_146922_(yaw);
        f_9743_.m_146926_(pitch);
    }
}
