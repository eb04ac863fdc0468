package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

/* Stand-in for Minecraft's SystemToast: the members the mod calls, in their plainest working form. */
public class SystemToast implements Toast {
    private final SystemToastIds id;
    private Component title;
    private Component message;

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
                return;
            }
        }
        toasts.m_94922_(new SystemToast(id, title, message));
    }

    public Component getTitle() {
        return title;
    }

    public enum SystemToastIds {
        PERIODIC_NOTIFICATION
    }
}
