package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

/* Stand-in for Minecraft's Toast: the members the mod calls, in their plainest working form. */
public interface Toast {
    /** render: draws the toast; HIDE once it has been shown long enough */
    Visibility m_7172_(GuiGraphics graphics, ToastComponent toastComponent, long timeSinceLastVisible);

    enum Visibility {
        SHOW, HIDE
    }
}
