// Stand-in for Minecraft's ValueInput (net.minecraft.world.level.storage): named values read while loading.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Optional;

public class ValueInput {
    private final Map<String, Object> values;

    public ValueInput(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Ignores the codec; Minecraft decodes the value with it.
     */
    @SuppressWarnings("unchecked")
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return Optional.ofNullable((T) values.get(key));
    }
}
