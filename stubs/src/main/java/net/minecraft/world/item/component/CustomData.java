// Stand-in for Minecraft's CustomData (net.minecraft.world.item.component): an item's free-form NBT compound.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    // Lists are written as maps keyed by index, marked with LIST_SIZE, since the ops here have no list form.
    private static final String LIST_SIZE = "#list";
    public static final Codec<CustomData> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CustomData input) {
            return DataResult.success(write(ops, input.tag));
        }

        public <T> DataResult<CustomData> parse(DynamicOps<T> ops, T input) {
            return read(ops, input) instanceof CompoundTag tag ? DataResult.success(new CustomData(tag))
                    : DataResult.error(() -> "Custom data is not a compound: " + input);
        }
    };

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    private static <T> T write(DynamicOps<T> ops, Tag tag) {
        Map<String, T> map = new LinkedHashMap<>();
        if (tag instanceof CompoundTag compound) {
            NbtOps.INSTANCE.getMap(compound).result().orElseThrow().forEach((key, value) -> map.put(key, write(ops, value)));
        } else if (tag instanceof ListTag list) {
            for (int i = 0; i < list.size(); i++) {
                map.put(Integer.toString(i), write(ops, list.get(i)));
            }
            map.put(LIST_SIZE, ops.createNumeric(list.size()));
        } else if (tag instanceof NumericTag number) {
            return ops.createNumeric(number.value());
        } else if (tag instanceof StringTag string) {
            return ops.createString(string.value());
        }
        return ops.createMap(map);
    }

    private static <T> Tag read(DynamicOps<T> ops, T value) {
        Map<String, T> map = ops.getMap(value).result().orElse(null);
        if (map == null) {
            // A value that is neither a map, a string nor a number is read as the number 0 in this
            // stub, where Minecraft's codec fails to parse it.
            return ops.getStringValue(value).result().<Tag>map(StringTag::new)
                    .orElseGet(() -> new NumericTag(ops.getNumberValue(value).result().orElse(0)));
        }
        if (map.containsKey(LIST_SIZE)) {
            ListTag list = new ListTag();
            int size = ops.getNumberValue(map.get(LIST_SIZE)).result().orElse(0).intValue();
            for (int i = 0; i < size; i++) {
                list.add(read(ops, map.get(Integer.toString(i))));
            }
            return list;
        }
        CompoundTag compound = new CompoundTag();
        map.forEach((key, element) -> compound.put(key, read(ops, element)));
        return compound;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData other && tag.toString().equals(other.tag.toString());
    }

    @Override
    public int hashCode() {
        return tag.toString().hashCode();
    }
}
