package net.minecraft.network.chat;

/* Stand-in for Minecraft's ClickEvent: the members the mod calls, in their plainest working form. */
public record ClickEvent(Action action, String value) {
    /** getAction */
    public Action m_130622_() {
        return action;
    }

    /** getValue */
    public String m_130623_() {
        return value;
    }

    public enum Action {
        OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD
    }
}
