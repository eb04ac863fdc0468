package fr.evvirel.narrativecraft.compat.network;

import net.minecraft.resources.ResourceLocation;

/**
 * A packet's content: each packet names its {@link Type}, the id it travels under.
 */
public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
