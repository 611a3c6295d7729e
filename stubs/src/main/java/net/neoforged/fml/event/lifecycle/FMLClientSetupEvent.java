// Stand-in for FML's FMLClientSetupEvent (net.neoforged.fml.event.lifecycle): the mod-bus client setup step.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
