// Stand-in for Minecraft's CompoundTag (net.minecraft.nbt): a map of named NBT tags with typed, Optional-returning getters.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;

public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() {
        return 10;
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putBoolean(String key, boolean value) {
        put(key, new NumericTag((byte) (value ? 1 : 0)));
    }

    public void putByte(String key, byte value) {
        put(key, new NumericTag(value));
    }

    public void putInt(String key, int value) {
        put(key, new NumericTag(value));
    }

    public void putLong(String key, long value) {
        put(key, new NumericTag(value));
    }

    public void putFloat(String key, float value) {
        put(key, new NumericTag(value));
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    public void putIntArray(String key, int[] value) {
        put(key, new IntArrayTag(value));
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof NumericTag n ? Optional.of(n.value()) : Optional.empty();
    }

    public Optional<Boolean> getBoolean(String key) {
        return number(key).map(n -> n.byteValue() != 0);
    }

    public Optional<Byte> getByte(String key) {
        return number(key).map(Number::byteValue);
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    public Optional<Long> getLong(String key) {
        return number(key).map(Number::longValue);
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "{", "}");
        // Keys are written bare, even ones holding spaces or colons, where vanilla's SNBT output
        // puts such keys in quotes.
        tags.forEach((key, tag) -> joiner.add(key + ":" + tag));
        return joiner.toString();
    }
}
