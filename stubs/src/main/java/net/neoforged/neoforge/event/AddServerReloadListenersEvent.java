// Stand-in for NeoForge's AddServerReloadListenersEvent (net.neoforged.neoforge.event): collects the server's data reload listeners by id.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.neoforged.bus.api.Event;

/**
 * There is no dependency ordering between listeners here, unlike NeoForge's event.
 */
public class AddServerReloadListenersEvent extends Event {
    private final Map<Identifier, SimplePreparableReloadListener<?>> listeners = new LinkedHashMap<>();

    public void addListener(Identifier id, SimplePreparableReloadListener<?> listener) {
        listeners.put(id, listener);
    }

    public Map<Identifier, SimplePreparableReloadListener<?>> getListeners() {
        return listeners;
    }
}
