/*
 * An oriented box in world space, in blocks: a centre, half extents along the box's own axes and
 * the rotation quaternion that turns those axes into the world's. Every query first carries the
 * point into the box's own frame (subtract the centre, rotate by the inverse quaternion), where
 * the box is the plain axis-aligned box from -half to +half, answers there and, for a point it
 * returns, rotates back.
 */
package mod.azure.azurelib.common.hitbox;

import java.util.Optional;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An immutable oriented box.
 *
 * @param cx centre x
 * @param cy centre y
 * @param cz centre z
 * @param hx half extent along the box's own x axis
 * @param hy half extent along the box's own y axis
 * @param hz half extent along the box's own z axis
 * @param qx rotation quaternion x, from the box's axes to the world's
 * @param qy rotation quaternion y
 * @param qz rotation quaternion z
 * @param qw rotation quaternion w
 */
public record AzOrientedBox(
        double cx, double cy, double cz,
        double hx, double hy, double hz,
        double qx, double qy, double qz, double qw
) {

    /**
     * A box from its centre, half extents and unit rotation quaternion.
     */
    public static AzOrientedBox of(double cx, double cy, double cz, double hx, double hy, double hz,
            double qx, double qy, double qz, double qw) {
        return new AzOrientedBox(cx, cy, cz, hx, hy, hz, qx, qy, qz, qw);
    }

    /**
     * The same box as an unrotated oriented box.
     */
    public static AzOrientedBox of(AABB box) {
        Vec3 c = box.getCenter();
        return of(c.x, c.y, c.z, (box.maxX - box.minX) * 0.5, (box.maxY - box.minY) * 0.5,
                (box.maxZ - box.minZ) * 0.5, 0, 0, 0, 1);
    }

    /**
     * A copy grown by {@code amount} on every side.
     */
    public AzOrientedBox inflate(double amount) {
        return of(cx, cy, cz, hx + amount, hy + amount, hz + amount, qx, qy, qz, qw);
    }

    /**
     * Whether the point lies in the box, faces included.
     */
    public boolean contains(Vec3 point) {
        return holdsLocal(toLocal(point));
    }

    /**
     * The squared distance from the point to the box, 0 inside.
     */
    public double distanceToSqr(Vec3 point) {
        return closestPoint(point).distanceToSqr(point);
    }

    /**
     * The box's point nearest the given one, the point itself when inside.
     */
    public Vec3 closestPoint(Vec3 point) {
        // Clamping in the box's frame: a box of half extents 1 at the origin, unrotated, gives
        // (1, 0.5, 0) for the point (3, 0.5, 0).
        Vec3 p = toLocal(point);
        Vec3 local = new Vec3(clamp(p.x, hx), clamp(p.y, hy), clamp(p.z, hz));
        return rotate(local, 1).add(new Vec3(cx, cy, cz));
    }

    /**
     * The fraction along {@code from → to} at which the segment enters the box, negative on a miss.
     *
     * @param startInsideHits whether a segment starting inside counts as entering at 0; vanilla's
     *                        {@link AABB#clip} counts only entering from outside
     * @return the entry fraction in [0, 1], or -1
     */
    public double clipFraction(Vec3 from, Vec3 to, boolean startInsideHits) {
        Vec3 a = toLocal(from);
        if (holdsLocal(a)) {
            return startInsideHits ? 0.0 : -1.0;
        }
        // The box is axis-aligned in its own frame, so the vanilla clip answers there; the entry
        // point 1 block along a 4-block segment is the fraction sqrt(1 / 16) = 0.25.
        Vec3 b = toLocal(to);
        Optional<Vec3> entry = new AABB(-hx, -hy, -hz, hx, hy, hz).clip(a, b);
        return entry.map(e -> Math.sqrt(a.distanceToSqr(e) / a.distanceToSqr(b))).orElse(-1.0);
    }

    /**
     * The axis-aligned box that encloses this one.
     */
    public AABB bounds() {
        // Each world axis reaches as far as the box's turned axes project onto it: a cube of half
        // extent 1 turned 45° about y reaches sqrt(2) along x and z.
        Vec3 ax = rotate(new Vec3(hx, 0, 0), 1);
        Vec3 ay = rotate(new Vec3(0, hy, 0), 1);
        Vec3 az = rotate(new Vec3(0, 0, hz), 1);
        double ex = Math.abs(ax.x) + Math.abs(ay.x) + Math.abs(az.x);
        double ey = Math.abs(ax.y) + Math.abs(ay.y) + Math.abs(az.y);
        double ez = Math.abs(ax.z) + Math.abs(ay.z) + Math.abs(az.z);
        return new AABB(cx - ex, cy - ey, cz - ez, cx + ex, cy + ey, cz + ez);
    }

    /** Whether a point already in the box's own frame lies in the box, faces included. */
    private boolean holdsLocal(Vec3 p) {
        return Math.abs(p.x) <= hx && Math.abs(p.y) <= hy && Math.abs(p.z) <= hz;
    }

    private Vec3 toLocal(Vec3 point) {
        return rotate(new Vec3(point.x - cx, point.y - cy, point.z - cz), -1);
    }

    /**
     * Rotates v by the quaternion ({@code sign} 1) or by its inverse ({@code sign} -1), as
     * v + 2w(u × v) + 2u × (u × v) with u the quaternion's vector part.
     */
    private Vec3 rotate(Vec3 v, double sign) {
        double ux = qx * sign;
        double uy = qy * sign;
        double uz = qz * sign;
        double tx = 2 * (uy * v.z - uz * v.y);
        double ty = 2 * (uz * v.x - ux * v.z);
        double tz = 2 * (ux * v.y - uy * v.x);
        return new Vec3(
                v.x + qw * tx + (uy * tz - uz * ty),
                v.y + qw * ty + (uz * tx - ux * tz),
                v.z + qw * tz + (ux * ty - uy * tx));
    }

    private static double clamp(double value, double half) {
        return Math.max(-half, Math.min(half, value));
    }
}
