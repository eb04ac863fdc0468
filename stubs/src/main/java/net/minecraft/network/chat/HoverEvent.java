package net.minecraft.network.chat;

/* Stand-in for Minecraft's HoverEvent: the members the mod calls, in their plainest working form. */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    /** getAction */
    public Action<?> m_130820_() {
        return action;
    }

    /** getValue */
    public <T> T m_130823_(Action<T> action) {
        return this.action == action ? action.type.cast(value) : null;
    }

    public static class Action<T> {
        /** SHOW_TEXT */
        public static final Action<Component> f_130831_ = new Action<>(Component.class);
        private final Class<T> type;

        private Action(Class<T> type) {
            this.type = type;
        }
    }
}
