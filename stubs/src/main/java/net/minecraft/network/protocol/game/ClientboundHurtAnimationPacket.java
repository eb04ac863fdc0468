package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.LivingEntity;

/* Stand-in for Minecraft's ClientboundHurtAnimationPacket: the members the mod calls, in their plainest working form. */
public record ClientboundHurtAnimationPacket(int id, float yaw) implements Packet<ClientGamePacketListener> {
    public ClientboundHurtAnimationPacket(LivingEntity entity) {
        this(entity.m_19879_(), entity.m_146908_());
    }
}
