// Stand-in for NeoForge's AttachmentType (net.neoforged.neoforge.attachment): a kind of data attached to holders, with its default and codecs.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final MapCodec<T> serializer;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializer = builder.serializer;
        this.syncCodec = builder.syncCodec;
    }

    /** A fresh default value, as getData attaches it to a holder without this data. */
    public T createDefault() {
        return defaultValue.get();
    }

    /** The codec that syncs this data to the clients tracking its holder, null for data not synced. */
    public StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec() {
        return syncCodec;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private MapCodec<T> serializer;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> serialize(MapCodec<T> codec) {
            this.serializer = codec;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.syncCodec = codec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
