package net.minecraft.server.level;

import java.util.Comparator;

/* Stand-in for Minecraft's TicketType: the members the mod calls, in their plainest working form. */
/** A kind of chunk ticket, named, whose values are ordered by its comparator. */
public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;

    private TicketType(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    /** create */
    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }

    @Override
    public String toString() {
        return name;
    }
}
