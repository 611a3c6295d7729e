// Stand-in for NeoForge's RegisterKeyMappingsEvent (net.neoforged.neoforge.client.event): mod-bus event collecting key bindings and their categories.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> mappings = new ArrayList<>();
    private final List<KeyMapping.Category> categories = new ArrayList<>();

    public void register(KeyMapping mapping) {
        // Only listed here, while NeoForge's event adds each mapping straight to the game options'
        // key mappings.
        mappings.add(mapping);
    }

    public List<KeyMapping> mappings() {
        return mappings;
    }

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }
}
