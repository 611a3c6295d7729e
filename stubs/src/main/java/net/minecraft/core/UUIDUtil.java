// Stand-in for Minecraft's UUIDUtil (net.minecraft.core): codecs for UUIDs (the stand-in Codec writes the dashed string form).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.UUID;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /**
     * Only strings parse, so UUIDs saved as the game's four-int array fail to read here.
     */
    public static final Codec<UUID> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, UUID input) {
            return Codec.STRING.encodeStart(ops, input.toString());
        }

        public <T> DataResult<UUID> parse(DynamicOps<T> ops, T input) {
            return Codec.STRING.parse(ops, input).flatMap(text -> {
                try {
                    return DataResult.success(UUID.fromString(text));
                } catch (IllegalArgumentException e) {
                    return DataResult.error(() -> "Invalid UUID " + text + ": " + e.getMessage());
                }
            });
        }
    };
    public static final StreamCodec<FriendlyByteBuf, UUID> STREAM_CODEC = StreamCodec.of(FriendlyByteBuf::writeUUID, FriendlyByteBuf::readUUID);

    private UUIDUtil() {
    }
}
