// Stand-in for FML's ModConfig (net.neoforged.fml.config): only the config types the mod names.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        COMMON, SERVER
    }
}
