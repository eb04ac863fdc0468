package fr.evvirel.narrativecraft.api.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The mod's own event bus: addons subscribe to an event type, and each posted event reaches the listeners of its
 * type, in the order they subscribed.
 */
public class EventBus {

    private record Listener<T extends Event>(Class<T> type, Consumer<T> consumer) {
        void accept(Event event) {
            if (type.isInstance(event)) consumer.accept(type.cast(event));
        }
    }

    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();

    public <T extends Event> void subscribe(Class<T> type, Consumer<T> consumer) {
        listeners.add(new Listener<>(type, consumer));
    }

    public void post(Event event) {
        for (Listener<?> listener : listeners) {
            listener.accept(event);
        }
    }
}
