// Stand-in for FML's IModBusEvent (net.neoforged.fml.event): marker for events fired on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
