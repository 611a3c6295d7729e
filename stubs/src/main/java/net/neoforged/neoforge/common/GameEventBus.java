// Stand-in helper for NeoForge's game bus (net.neoforged.neoforge.common): NeoForge.EVENT_BUS hands everything to a real
// net.neoforged bus, and the loader puts a fresh one in place for each game it starts, so that one process (a test
// run) can start several games without the listeners of the earlier ones.
package net.neoforged.neoforge.common;

import java.util.function.Consumer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;

public final class GameEventBus implements IEventBus {
    private volatile IEventBus bus = BusBuilder.builder().build();

    /** Drops every listener: a new bus takes the old one's place. */
    public void reset() {
        bus = BusBuilder.builder().build();
    }

    @Override
    public void register(Object target) {
        bus.register(target);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        bus.addListener(consumer);
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        bus.addListener(eventType, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        bus.addListener(priority, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> consumer) {
        bus.addListener(priority, eventType, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        bus.addListener(priority, receiveCanceled, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer) {
        bus.addListener(priority, receiveCanceled, eventType, consumer);
    }

    @Override
    public <T extends Event> void addListener(boolean receiveCanceled, Consumer<T> consumer) {
        bus.addListener(receiveCanceled, consumer);
    }

    @Override
    public <T extends Event> void addListener(boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        bus.addListener(receiveCanceled, eventType, consumer);
    }

    @Override
    public void unregister(Object target) {
        bus.unregister(target);
    }

    @Override
    public <T extends Event> T post(T event) {
        return bus.post(event);
    }

    @Override
    public <T extends Event> T post(EventPriority phase, T event) {
        return bus.post(phase, event);
    }

    @Override
    public void start() {
        bus.start();
    }
}
