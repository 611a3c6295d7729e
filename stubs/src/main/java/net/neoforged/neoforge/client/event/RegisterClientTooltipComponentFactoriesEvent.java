// Stand-in for NeoForge's RegisterClientTooltipComponentFactoriesEvent (net.neoforged.neoforge.client.event): maps tooltip data classes to their drawers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    private final Map<Class<?>, Function<?, ? extends ClientTooltipComponent>> factories = new LinkedHashMap<>();

    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        factories.put(type, factory);
    }
}
