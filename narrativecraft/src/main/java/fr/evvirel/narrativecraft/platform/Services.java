package fr.evvirel.narrativecraft.platform;

import fr.evvirel.narrativecraft.compat.network.CustomPacketPayload;
import fr.evvirel.narrativecraft.network.ForgeNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.network.PacketDistributor;

/**
 * What the shared code asks of the loader: sending the mod's packets, and the kind of environment it runs in.
 */
public final class Services {

    public static final PacketService PACKET = new PacketService();
    public static final PlatformService PLATFORM = new PlatformService();

    private Services() {}

    /** Sends the mod's packets over {@link ForgeNetwork#CHANNEL}. */
    public static final class PacketService {
        public void sendToServer(CustomPacketPayload payload) {
            ForgeNetwork.CHANNEL.sendToServer(payload);
        }

        public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
            ForgeNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
        }
    }

    public static final class PlatformService {
        /** True when run from a development workspace rather than an installed build. */
        public boolean isDevelopmentEnvironment() {
            return !FMLLoader.isProduction();
        }
    }
}
