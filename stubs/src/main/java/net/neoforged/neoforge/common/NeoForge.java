// Stand-in for NeoForge's NeoForge (net.neoforged.neoforge.common): the game event bus, a real net.neoforged bus (behind
// GameEventBus, which the loader renews for each game it starts).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static final IEventBus EVENT_BUS = new GameEventBus();
}
