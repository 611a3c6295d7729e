// Stand-in for Minecraft's FriendlyByteBuf (net.minecraft.network): wraps a netty ByteBuf with Minecraft's wire helpers (VarInt, UTF-8 strings, UUIDs).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        // Only the char count is checked, with an IllegalArgumentException; vanilla also rejects
        // UTF-8 encodings longer than maxLength * 3 bytes and throws netty's EncoderException.
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        // Bad lengths throw IllegalStateException here, where vanilla throws netty's
        // DecoderException.
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalStateException("String length " + length + " out of bounds (max " + maxLength + " characters)");
        }
        String value = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        return value;
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        source.writeBytes(bytes);
        return this;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf readBytes(byte[] target) {
        source.readBytes(target);
        return this;
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits());
        source.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    // Packed as readBlockPos unpacks it: x in the top 26 bits, then z in 26, then y in the low 12.
    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(((long) pos.getX() & 0x3FFFFFFL) << 38 | ((long) pos.getZ() & 0x3FFFFFFL) << 12 | (long) pos.getY() & 0xFFFL);
        return this;
    }

    public BlockPos readBlockPos() {
        long packed = source.readLong();
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
}
