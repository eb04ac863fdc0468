package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/* Stand-in for Minecraft's ClientboundAddEntityPacket: the members the mod calls, in their plainest working form. */
public record ClientboundAddEntityPacket(Entity entity) implements Packet<ClientGamePacketListener> {
}
