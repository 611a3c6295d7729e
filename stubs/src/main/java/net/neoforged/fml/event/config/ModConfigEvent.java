// Stand-in for FML's ModConfigEvent (net.neoforged.fml.event.config): mod-bus events about a mod's config files.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public abstract class ModConfigEvent extends Event implements IModBusEvent {
    private final ModConfigSpec spec;

    protected ModConfigEvent(ModConfigSpec spec) {
        this.spec = spec;
    }

    /**
     * This stub holds the spec itself, whereas FML's event carries a ModConfig, read through
     * getConfig.
     */
    public ModConfigSpec getSpec() {
        return spec;
    }

    public static class Loading extends ModConfigEvent {
        public Loading(ModConfigSpec spec) {
            super(spec);
        }
    }
}
