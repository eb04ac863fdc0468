package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/* Stand-in for Forge's IEventBus: the members the mod calls, in their plainest working form. */
public interface IEventBus {
    /** A class: its static @SubscribeEvent methods; an object: its instance ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /** Calls each listener whose event type matches, by priority; true when the event ends canceled. */
    boolean post(Event event);
}
