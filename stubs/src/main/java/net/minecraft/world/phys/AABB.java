// Stand-in for Minecraft's AABB (net.minecraft.world.phys): an axis-aligned box of doubles.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 from, Vec3 to) {
        this(from.x, from.y, from.z, to.x, to.y, to.z);
    }

    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public double getXsize() {
        return maxX - minX;
    }

    public double getYsize() {
        return maxY - minY;
    }

    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    // Where the segment from -> to first enters the box (slab test), empty if it misses.
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] min = {minX, minY, minZ}, max = {maxX, maxY, maxZ};
        double[] start = {from.x, from.y, from.z}, delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        // enter starts at 0, so a segment starting inside the box returns its start point here;
        // Minecraft's clip tests only entry faces and gives empty then.
        double enter = 0.0, exit = 1.0;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return Optional.empty();
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis], t2 = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return Optional.empty();
        }
        return Optional.of(from.lerp(to, enter));
    }
}
