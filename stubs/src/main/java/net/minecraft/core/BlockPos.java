// Stand-in for Minecraft's BlockPos (net.minecraft.core): an immutable x/y/z with offsets, only what the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    // Walks the box between a and b; like the game, the returned position is one reused mutable.
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        int minX = Math.min(a.x, b.x), minY = Math.min(a.y, b.y), minZ = Math.min(a.z, b.z);
        int maxX = Math.max(a.x, b.x), maxY = Math.max(a.y, b.y), maxZ = Math.max(a.z, b.z);
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private int index;
            private final int sx = maxX - minX + 1, sy = maxY - minY + 1, total = sx * sy * (maxZ - minZ + 1);

            public boolean hasNext() {
                return index < total;
            }

            public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                int i = index++;
                return cursor.set(minX + i % sx, minY + (i / sx) % sy, minZ + i / (sx * sy));
            }
        };
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /**
     * This stub always builds a new position; Minecraft's returns this when all three offsets are
     * zero.
     */
    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public BlockPos immutable() {
        return this;
    }

    public MutableBlockPos mutable() {
        return new MutableBlockPos(x, y, z);
    }

    public double distSqr(BlockPos other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public int distManhattan(BlockPos other) {
        return Math.abs(x - other.x) + Math.abs(y - other.y) + Math.abs(z - other.z);
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos set(BlockPos pos) {
            return set(pos.getX(), pos.getY(), pos.getZ());
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(x, y, z);
        }
    }
}
