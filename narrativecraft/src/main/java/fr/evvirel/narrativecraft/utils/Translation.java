/*
 * Builds a chat component from the path prefixed with "narrativecraft." and the given arguments.
 */
package fr.evvirel.narrativecraft.utils;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Translation {
    public static MutableComponent message(String path, Object... args) {
        return Component.m_237110_("narrativecraft." + path, args);
    }
}
