// Stand-in for Minecraft's ByteBufCodecs (net.minecraft.network.codec): the primitive stream codecs the mod names.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * These codecs are typed on FriendlyByteBuf here, whereas Minecraft's primitive codecs take any
 * ByteBuf.
 */
public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Byte> BYTE = StreamCodec.of((buf, value) -> buf.writeByte(value), FriendlyByteBuf::readByte);
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<FriendlyByteBuf, Double> DOUBLE = StreamCodec.of(FriendlyByteBuf::writeDouble, FriendlyByteBuf::readDouble);
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);

    private ByteBufCodecs() {
    }
}
