package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/* Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: the members the mod calls, in their plainest working form. */
public record ClientboundRemoveEntitiesPacket(int... entityIds) implements Packet<ClientGamePacketListener> {
}
