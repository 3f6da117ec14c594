// Stand-in for Architectury's EventFactory: an event of EventActors whose invoker stops at the first
// listener that does not pass.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {}

    public static <T> Event<EventActor<T>> createEventResult() {
        List<EventActor<T>> listeners = new CopyOnWriteArrayList<>();
        return new Event<>() {
            @Override public EventActor<T> invoker() {
                return event -> {
                    for (EventActor<T> listener : listeners) {
                        EventResult result = listener.act(event);
                        if (result != EventResult.PASS) return result;
                    }
                    return EventResult.PASS;
                };
            }

            @Override public void register(EventActor<T> listener) { listeners.add(listener); }
        };
    }
}
