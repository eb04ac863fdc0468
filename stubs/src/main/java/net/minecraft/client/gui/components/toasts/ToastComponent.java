package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for Minecraft's ToastComponent: the members the mod calls, in their plainest working form. */
/** Keeps the toasts shown, newest last, and draws them until each one hides. */
public class ToastComponent {
    private final List<Toast> toasts = new ArrayList<>();
    private final java.util.Map<Toast, Long> shownSince = new java.util.HashMap<>();

    /** render */
    public void m_94920_(net.minecraft.client.gui.GuiGraphics graphics) {
        long now = net.minecraft.Util.m_137550_();
        for (Toast toast : List.copyOf(toasts)) {
            if (toast.m_7172_(graphics, this, now - shownSince.computeIfAbsent(toast, t -> now)) == Toast.Visibility.HIDE) {
                toasts.remove(toast);
                shownSince.remove(toast);
            }
        }
    }

    /** addToast */
    public void m_94922_(Toast toast) {
        toasts.add(toast);
    }

    public List<Toast> getToasts() {
        return toasts;
    }
}
