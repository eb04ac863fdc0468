package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Minecraft's ToastComponent: the members the mod calls, in their plainest working form. */
/** Keeps the toasts shown, newest last; nothing is drawn. */
public class ToastComponent {
    private final List<Toast> toasts = new ArrayList<>();

    /** addToast */
    public void m_94922_(Toast toast) {
        toasts.add(toast);
    }

    public List<Toast> getToasts() {
        return toasts;
    }
}
