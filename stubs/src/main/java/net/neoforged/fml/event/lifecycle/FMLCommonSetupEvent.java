// Stand-in for FML's FMLCommonSetupEvent (net.neoforged.fml.event.lifecycle): a mod-bus setup event that queues main-thread work.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    public void runWork() {
        work.forEach(Runnable::run);
    }
}
