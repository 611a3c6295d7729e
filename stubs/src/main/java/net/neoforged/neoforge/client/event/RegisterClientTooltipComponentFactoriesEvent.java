// Stand-in for NeoForge's RegisterClientTooltipComponentFactoriesEvent (net.neoforged.neoforge.client.event): maps tooltip data classes to their drawers.
package net.neoforged.neoforge.client.event;

import java.util.function.Function;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        // A repeated class replaces its factory here, where NeoForge throws on duplicates.
        ClientTooltipComponent.FACTORIES.put(type, component -> factory.apply((T) component));
    }
}
