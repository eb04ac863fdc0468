package fr.evvirel.narrativecraft.utils;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/** Small client helpers shared by the screens and editors. */
public class UtilsClient {

    /** Shows a toast; a second one while the first is up replaces its text. */
    public static void sendToast(Component title, Component message) {
        Minecraft minecraft = Minecraft.m_91087_();
        SystemToast.m_94855_(minecraft.m_91300_(), SystemToast.SystemToastIds.PERIODIC_NOTIFICATION, title, message);
    }

    /** The mouse position in GUI coordinates, as {x, y}. */
    public static int[] getScaledMousePos() {
        Minecraft minecraft = Minecraft.m_91087_();
        Window window = minecraft.m_91268_();
        int x = (int) (minecraft.f_91067_.m_91589_() * window.m_85445_() / window.m_85441_());
        int y = (int) (minecraft.f_91067_.m_91594_() * window.m_85446_() / window.m_85442_());
        return new int[]{x, y};
    }
}
