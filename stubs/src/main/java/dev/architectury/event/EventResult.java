// Stand-in for Architectury's EventResult: PASS goes on to the next listener; anything else stops.
package dev.architectury.event;

public final class EventResult {
    public static final EventResult PASS = new EventResult();

    private EventResult() {}
}
