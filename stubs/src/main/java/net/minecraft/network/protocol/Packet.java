package net.minecraft.network.protocol;

/* Stand-in for Minecraft's Packet: the members the mod calls, in their plainest working form. */
/** A packet the server sends a client. */
public interface Packet<T> {
}
