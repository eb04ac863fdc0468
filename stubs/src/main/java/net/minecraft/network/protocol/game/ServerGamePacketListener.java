package net.minecraft.network.protocol.game;

/* Stand-in for Minecraft's ServerGamePacketListener: the members the mod calls, in their plainest working form. */
public interface ServerGamePacketListener {
}
