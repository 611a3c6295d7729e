// Stand-in for NeoForge's RegisterGuiLayersEvent (net.neoforged.neoforge.client.event): mod-bus event ordering the HUD layers by id.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public record Layer(Identifier id, GuiLayer layer) {
    }

    private final List<Layer> layers;

    public RegisterGuiLayersEvent(List<Layer> layers) {
        this.layers = layers;
    }

    private int indexOf(Identifier id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An unknown other id appends on top, and duplicate ids are accepted, where NeoForge throws
     * for both.
     */
    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        int index = indexOf(other);
        layers.add(index < 0 ? layers.size() : index + 1, new Layer(id, layer));
    }

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        layers.add(new Layer(id, layer));
    }

    public void replaceLayer(Identifier id, GuiLayer layer) {
        int index = indexOf(id);
        if (index >= 0) {
            layers.set(index, new Layer(id, layer));
        }
    }
}
