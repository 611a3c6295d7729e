// Stand-in for Minecraft's DataComponentPatch (net.minecraft.core.component): components set (present) or removed (empty) relative to a prototype.
package net.minecraft.core.component;

import java.util.Map;
import java.util.Optional;

public record DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
}
