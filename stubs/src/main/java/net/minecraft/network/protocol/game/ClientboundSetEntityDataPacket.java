package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

import java.util.List;

/* Stand-in for Minecraft's ClientboundSetEntityDataPacket: the members the mod calls, in their plainest working form. */
public record ClientboundSetEntityDataPacket(int id, List<?> packedItems) implements Packet<ClientGamePacketListener> {
}
