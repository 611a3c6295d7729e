// Stand-in for FML's ModContainer (net.neoforged.fml): a loaded mod with its id and registered configs.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // Kept by type only; NeoForge wraps it in a named ModConfig.
        configs.put(type, spec);
    }

    public String getModId() {
        return modId;
    }

    public Map<ModConfig.Type, ModConfigSpec> getConfigs() {
        return configs;
    }
}
