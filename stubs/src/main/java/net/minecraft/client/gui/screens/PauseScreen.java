package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's PauseScreen: the members the mod calls, in their plainest working form. */
public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) {
        super(Component.m_237115_("menu.game"));
    }
}
