// Stand-in for Minecraft's NbtOps (net.minecraft.nbt): DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    /**
     * Keeps the number's own type, so an Integer gives an int tag; vanilla turns every Number into
     * a double tag.
     */
    public Tag createNumeric(Number value) {
        return new NumericTag(value);
    }

    public Tag createString(String value) {
        return new StringTag(value);
    }

    public Tag createMap(Map<String, Tag> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(tag::put);
        return tag;
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.value()) : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Map<String, Tag>> getMap(Tag input) {
        return input instanceof CompoundTag c ? DataResult.success(new LinkedHashMap<>(c.tags))
                : DataResult.error(() -> "Not a compound: " + input);
    }
}
