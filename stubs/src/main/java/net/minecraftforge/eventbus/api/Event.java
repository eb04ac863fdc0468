package net.minecraftforge.eventbus.api;

/* Stand-in for Forge's Event: the members the mod calls, in their plainest working form. */
public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
