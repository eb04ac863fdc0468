package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

/* Stand-in for Forge's NetworkEvent: the members the mod calls, in their plainest working form. */
public class NetworkEvent {
    /** Where a message goes and, for one sent to the server, the player who sent it. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        /** The stand-in runs every message on its one main thread already. */
        public void enqueueWork(Runnable work) {
            work.run();
        }
    }
}
