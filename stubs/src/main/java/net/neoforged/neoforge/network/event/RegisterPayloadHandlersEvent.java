// Stand-in for NeoForge's RegisterPayloadHandlersEvent (net.neoforged.neoforge.network.event): mod-bus event handing out payload registrars.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    private final List<PayloadRegistrar> registrars = new ArrayList<>();

    public PayloadRegistrar registrar(String version) {
        PayloadRegistrar registrar = new PayloadRegistrar(version);
        registrars.add(registrar);
        return registrar;
    }

    public List<PayloadRegistrar> registrars() {
        return registrars;
    }
}
