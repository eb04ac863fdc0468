package fr.evvirel.narrativecraft.utils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Helpers shared by both sides.
 */
public class Utils {

    /** Sends the message to the player's chat, in red. */
    public static void sendError(Component message, ServerPlayer player) {
        player.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
