// Stand-in for NeoForge's BlockCapability (net.neoforged.neoforge.capabilities): a named capability a block entity offers by implementing its type.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.Identifier;

public record BlockCapability<T, C>(Identifier name, Class<T> typeClass) {
    public static <T, C> BlockCapability<T, C> create(Identifier name, Class<T> typeClass) {
        return new BlockCapability<>(name, typeClass);
    }
}
