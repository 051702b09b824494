/*
 * The oriented box's rules on a cube of half extent 1 at the origin, turned 45° about y or not.
 */
package mod.azure.azurelib.common.hitbox;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AzOrientedBoxTest {

    /**
     * Half the angle, because a quaternion (0, sin(θ/2), 0, cos(θ/2)) turns by θ about y.
     */
    private static final double HALF_TURN = Math.toRadians(45) / 2;
    /**
     * Arguments run centre, half extents, then quaternion x, y, z, w.
     */
    private static final AzOrientedBox TURNED = AzOrientedBox.of(0, 0, 0, 1, 1, 1, 0, Math.sin(HALF_TURN), 0, Math.cos(HALF_TURN));
    private static final Vec3 ORIGIN = new Vec3(0, 0, 0);
    private static final AzOrientedBox PLAIN = AzOrientedBox.of(0, 0, 0, 1, 1, 1, 0, 0, 0, 1);

    @Test
    void turningChangesWhatIsInside() {
        // The corner lies 0.9√2 ≈ 1.27 out on a diagonal, which the turn makes a face normal, so
        // it falls past the face at 1. The tip at 1.3 lies on x, where the turned cube's corner
        // now reaches √2 ≈ 1.41.
        Vec3 corner = new Vec3(0.9, 0, 0.9);
        Vec3 tip = new Vec3(1.3, 0, 0);
        assertTrue(PLAIN.contains(corner));
        assertFalse(TURNED.contains(corner));
        assertFalse(PLAIN.contains(tip));
        assertTrue(TURNED.contains(tip));
    }

    @Test
    void clipFractionEntersTurnedBoxAndHonoursTheStartInsideFlag() {
        // The turned cube's edge stands at x = -sqrt(2): entered (3 - sqrt(2)) / 4 along the ray.
        assertEquals((3 - Math.sqrt(2)) / 4, TURNED.clipFraction(new Vec3(-3, 0, 0), new Vec3(1, 0, 0), false), 1e-9);
        // A ray at y = 2 passes over the cube's top at y = 1, so it misses even with the
        // start-inside flag set; the test reads a negative fraction as a miss.
        assertTrue(TURNED.clipFraction(new Vec3(-3, 2, 0), new Vec3(1, 2, 0), true) < 0);
        // A ray starting inside gives 0 when the flag is set. Without the flag it misses, as a
        // plain box clip crosses no face from inside.
        assertEquals(0.0, TURNED.clipFraction(ORIGIN, new Vec3(3, 0, 0), true));
        assertTrue(TURNED.clipFraction(ORIGIN, new Vec3(3, 0, 0), false) < 0);
    }

    @Test
    void closestPointAndDistanceOutsideAndInside() {
        Vec3 outside = new Vec3(3, 0, 0);
        // From (3, 0, 0) the nearest part is the corner at x = √2, so the squared distance is (3 −
        // √2)².
        assertEquals(Math.sqrt(2), TURNED.closestPoint(outside).x, 1e-9);
        assertEquals(Math.pow(3 - Math.sqrt(2), 2), TURNED.distanceToSqr(outside), 1e-9);
        Vec3 inside = new Vec3(0.5, 0.5, 0);
        // A point inside is its own closest point, at distance 0.
        assertEquals(0.0, TURNED.distanceToSqr(inside), 1e-12);
        assertEquals(0.5, TURNED.closestPoint(inside).x, 1e-9);
    }

    @Test
    void boundsEncloseTheTurnedBox() {
        // The turn moves the corners out to ±√2 in x and z, while a turn about y leaves y at ±1.
        AABB bounds = TURNED.bounds();
        assertEquals(Math.sqrt(2), bounds.maxX, 1e-9);
        assertEquals(-Math.sqrt(2), bounds.minZ, 1e-9);
        assertEquals(1, bounds.maxY, 1e-9);
    }
}
