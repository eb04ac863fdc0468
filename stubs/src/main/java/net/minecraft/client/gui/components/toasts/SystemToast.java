package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's SystemToast: the members the mod calls, in their plainest working form. */
public class SystemToast implements Toast {
    private final SystemToastIds id;
    private Component title;
    private Component message;
    private boolean changed = true;
    private long lastChanged;

    public SystemToast(SystemToastIds id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    /** addOrUpdate: replaces the text of a shown toast of the same id, else adds a new one. */
    public static void m_94855_(ToastComponent toasts, SystemToastIds id, Component title, Component message) {
        for (Toast toast : toasts.getToasts()) {
            if (toast instanceof SystemToast system && system.id == id) {
                system.title = title;
                system.message = message;
                system.changed = true;
                return;
            }
        }
        toasts.m_94922_(new SystemToast(id, title, message));
    }

    /** render: the title and the message, for five seconds since the last change */
    @Override
    public Visibility m_7172_(net.minecraft.client.gui.GuiGraphics graphics, ToastComponent toastComponent, long timeSinceLastVisible) {
        if (changed) {
            lastChanged = timeSinceLastVisible;
            changed = false;
        }
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        graphics.m_280614_(font, title, 18, 7, 0xFFFF00, false);
        graphics.m_280614_(font, message, 18, 18, 0xFFFFFF, false);
        return timeSinceLastVisible - lastChanged < 5000L ? Visibility.SHOW : Visibility.HIDE;
    }

    public Component getTitle() {
        return title;
    }

    public enum SystemToastIds {
        PERIODIC_NOTIFICATION
    }
}
