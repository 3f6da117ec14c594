// Stand-in for Architectury's Event: listeners kept in registration order; invoker() calls them.
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);
}
