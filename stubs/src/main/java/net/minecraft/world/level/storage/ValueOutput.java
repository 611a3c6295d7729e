// Stand-in for Minecraft's ValueOutput (net.minecraft.world.level.storage): named values written while saving.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;

public class ValueOutput {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public <T> void store(String key, Codec<T> codec, T value) {
        values.put(key, value);
    }

    public Map<String, Object> values() {
        return values;
    }
}
