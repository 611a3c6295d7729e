// Stand-in for Minecraft's HolderSet (net.minecraft.core): a list of holders, named when it is a tag.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    /**
     * Named checks membership against its own list here, whereas Minecraft's Named asks the holder
     * whether it carries the tag.
     */
    default boolean contains(Holder<T> holder) {
        return contents().stream().anyMatch(h -> h.is(holder));
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents = new ArrayList<>();

        public Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public List<Holder<T>> contents() {
            return contents;
        }
    }
}
