/*
 * Stand-in for Minecraft's AABB, which the host supplies: an immutable axis-aligned box in blocks.
 * The constructor orders the corners; clip answers where a segment enters the box from outside,
 * the vanilla answer the hitbox code falls back to and compares with.
 */
package net.minecraft.world.phys;

import java.util.Optional;

/** An immutable axis-aligned box. */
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

    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX
                && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    public double getXsize() {
        return maxX - minX;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) * 0.5, (minY + maxY) * 0.5, (minZ + maxZ) * 0.5);
    }

    /** The smallest box holding both. */
    public AABB minmax(AABB other) {
        return new AABB(Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
                Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ));
    }

    /** Whether the point lies in the box; the maximum faces are excluded. */
    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX
                && point.y >= minY && point.y < maxY
                && point.z >= minZ && point.z < maxZ;
    }

    /**
     * The point where the segment from → to first crosses a face facing it, or empty; a segment
     * that starts inside crosses none.
     */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double best = 1.0;
        boolean found = false;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-7) {
                continue;
            }
            // Moving +x the ray can only enter through minX, moving -x only through maxX.
            double t = ((delta[axis] > 0 ? lo[axis] : hi[axis]) - start[axis]) / delta[axis];
            boolean onFace = t > -1.0E-7 && t < best;
            for (int other = 0; other < 3 && onFace; other++) {
                double v = start[other] + delta[other] * t;
                onFace = other == axis || (v >= lo[other] && v <= hi[other]);
            }
            if (onFace) {
                best = t;
                found = true;
            }
        }
        return found ? Optional.of(from.add(to.subtract(from).scale(best))) : Optional.empty();
    }
}
