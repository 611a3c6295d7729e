// Stand-in for Minecraft's NbtIo (net.minecraft.nbt): reads and writes a root CompoundTag in the binary NBT format (optionally gzipped).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(path)) {
            return readRoot(new DataInputStream(in));
        }
    }

    /**
     * The accounter is ignored, so no byte quota applies; vanilla counts what it reads against it.
     */
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = new GZIPInputStream(Files.newInputStream(path))) {
            return readRoot(new DataInputStream(in));
        }
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeRoot(tag, new DataOutputStream(out));
        }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(path))) {
            writeRoot(tag, new DataOutputStream(out));
        }
    }

    private static CompoundTag readRoot(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != 10) {
            throw new IOException("Root tag must be a compound, got type " + id);
        }
        in.readUTF();
        return (CompoundTag) readPayload(id, in);
    }

    private static void writeRoot(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        writePayload(tag, out);
    }

    /**
     * Nesting is not limited here; vanilla throws once compounds and lists nest deeper than 512,
     * even with an unlimited-heap accounter.
     */
    private static Tag readPayload(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return new NumericTag(in.readByte());
            case 2: return new NumericTag(in.readShort());
            case 3: return new NumericTag(in.readInt());
            case 4: return new NumericTag(in.readLong());
            case 5: return new NumericTag(in.readFloat());
            case 6: return new NumericTag(in.readDouble());
            case 7: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new ByteArrayTag(bytes);
            }
            case 8: return new StringTag(in.readUTF());
            case 9: {
                byte type = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(readPayload(type, in));
                }
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (byte type = in.readByte(); type != 0; type = in.readByte()) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(type, in));
                }
                return compound;
            }
            case 11: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return new IntArrayTag(ints);
            }
            case 12: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                return new LongArrayTag(longs);
            }
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case NumericTag n -> {
                switch (n.getId()) {
                    case 1 -> out.writeByte(n.value().byteValue());
                    case 2 -> out.writeShort(n.value().shortValue());
                    case 3 -> out.writeInt(n.value().intValue());
                    case 4 -> out.writeLong(n.value().longValue());
                    case 5 -> out.writeFloat(n.value().floatValue());
                    default -> out.writeDouble(n.value().doubleValue());
                }
            }
            case ByteArrayTag a -> {
                out.writeInt(a.value().length);
                out.write(a.value());
            }
            case StringTag s -> out.writeUTF(s.value());
            case ListTag l -> {
                byte type = l.list.isEmpty() ? 0 : l.list.get(0).getId();
                if (l.list.stream().anyMatch(element -> element.getId() != type)) {
                    throw new IOException("ListTag elements must all have the same type: " + l);
                }
                out.writeByte(type);
                out.writeInt(l.list.size());
                for (Tag element : l.list) writePayload(element, out);
            }
            case CompoundTag c -> {
                for (Map.Entry<String, Tag> e : c.tags.entrySet()) {
                    out.writeByte(e.getValue().getId());
                    out.writeUTF(e.getKey());
                    writePayload(e.getValue(), out);
                }
                out.writeByte(0);
            }
            case IntArrayTag a -> {
                out.writeInt(a.value().length);
                for (int v : a.value()) out.writeInt(v);
            }
            case LongArrayTag a -> {
                out.writeInt(a.value().length);
                for (long v : a.value()) out.writeLong(v);
            }
            default -> throw new IOException("Unknown NBT tag " + tag);
        }
    }
}
