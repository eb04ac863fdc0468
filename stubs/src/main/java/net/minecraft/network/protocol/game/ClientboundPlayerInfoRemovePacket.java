package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

import java.util.List;
import java.util.UUID;

/* Stand-in for Minecraft's ClientboundPlayerInfoRemovePacket: the members the mod calls, in their plainest working form. */
public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet<ClientGamePacketListener> {
}
