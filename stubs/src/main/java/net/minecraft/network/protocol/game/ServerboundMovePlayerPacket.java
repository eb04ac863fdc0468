package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/* Stand-in for Minecraft's ServerboundMovePlayerPacket: the members the mod calls, in their plainest working form. */
public abstract class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListener> {
    public final double x;
    public final double y;
    public final double z;
    public final boolean onGround;

    protected ServerboundMovePlayerPacket(double x, double y, double z, boolean onGround) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.onGround = onGround;
    }

    /**
     * Has no rotation fields or hasPos/hasRot flags, unlike Minecraft's packet.
     */
    public static class Pos extends ServerboundMovePlayerPacket {
        public Pos(double x, double y, double z, boolean onGround) {
            super(x, y, z, onGround);
        }
    }
}
