// Stand-in for Minecraft's DataComponentMap (net.minecraft.core.component): plain map from component type to value.
package net.minecraft.core.component;

import java.util.Map;

public record DataComponentMap(Map<DataComponentType<?>, Object> values) {
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }
}
