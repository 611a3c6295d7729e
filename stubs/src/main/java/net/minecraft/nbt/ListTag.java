// Stand-in for Minecraft's ListTag (net.minecraft.nbt): an ordered list of NBT tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

public class ListTag implements Tag {
    final List<Tag> list = new ArrayList<>();

    public byte getId() {
        return 9;
    }

    public boolean add(Tag tag) {
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    public Tag get(int index) {
        return list.get(index);
    }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public Optional<String> getString(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "[", "]");
        list.forEach(tag -> joiner.add(tag.toString()));
        return joiner.toString();
    }
}
