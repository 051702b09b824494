/*
 * Holds one entity's latest hitbox pose and derives world-space boxes from it. Writers call setBox
 * or setInactive per index and then commit, which stamps the pose time, bumps the version and
 * rebuilds the world copies. worldBoxes answers from a cache keyed on version, position and body
 * yaw, and worldBounds reads the union box stored by that rebuild. The package-private fields near
 * the top are read and written by the fit-cache, report, election and damage code.
 */
package mod.azure.azurelib.common.hitbox;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Per-instance pose state behind a {@link AzHitboxSet}.
 *
 * <p>Poses live in one flat preallocated array — ten floats per hitbox (center, half-extents,
 * rotation quaternion) — in entity-local space at a reference yaw. World copies are rotated by
 * the difference between the reference yaw and the entity's current body yaw, and rebuilt
 * lazily when the pose version, position or yaw changes.
 */
public final class AzHitboxState {

    /** Center x/y/z, half-extents x/y/z, rotation quaternion x/y/z/w. */
    static final int FLOATS_PER_BOX = 10;

    private final AzHitboxSet set;
    private final int count;

    // === Local poses ===
    private final float[] pose;
    /**
     * Inactive slots keep their old floats, but worldBoxes and isLive skip them.
     */
    private final boolean[] active;

    // === Reference frame ===
    private float referenceYaw;
    /**
     * Long.MIN_VALUE marks that no pose was ever committed, or that invalidate cleared it.
     */
    private long poseTime = Long.MIN_VALUE;
    private int version;

    // === World copies, keyed by version, position and yaw ===
    private final AzOrientedBox[] worldCache;
    /**
     * Starts at -1 while version starts at 0, so the first worldBoxes call always rebuilds.
     */
    private int cacheVersion = -1;
    private double cacheX;
    private double cacheY;
    private double cacheZ;
    private float cacheYaw;
    private @Nullable AABB cacheBounds;

    // === Fitted-box cache for the current model ===
    @Nullable UUID fitModel;
    @Nullable float[][] fitCache;

    // === Report throttle ===
    long lastReportTime = Long.MIN_VALUE;

    // === Elected pose reporter ===
    @Nullable UUID reporter;
    double reporterDistanceSqr;
    long reporterTime = Long.MIN_VALUE;

    // === Last resolved hit ===
    @Nullable AzHitboxHit lastHit;
    long lastHitTime = Long.MIN_VALUE;

    AzHitboxState(AzHitboxSet set) {
        this.set = set;
        this.count = set.size();
        this.pose = new float[count * FLOATS_PER_BOX];
        this.active = new boolean[count];
        this.worldCache = new AzOrientedBox[count];
    }

    public AzHitboxSet set() {
        return set;
    }

    public int size() {
        return count;
    }

    public boolean isActive(int index) {
        return active[index];
    }

    public float referenceYaw() {
        return referenceYaw;
    }

    public long poseTime() {
        return poseTime;
    }

    /**
     * Whether a pose was committed within the set's timeout and at least one hitbox is active.
     */
    public boolean isLive(long gameTime) {
        // With a timeout of 10 and a pose at tick 100, the state stays live through tick 110 and
        // lapses at 111. The sentinel check short-circuits first, so subtracting MIN_VALUE never
        // overflows.
        if (poseTime == Long.MIN_VALUE || gameTime - poseTime > set.poseTimeoutTicks()) {
            return false;
        }
        for (boolean a : active) {
            if (a) {
                return true;
            }
        }
        return false;
    }

    /** Stores a pose in entity-local space and marks it active. */
    void setBox(int index,
            float cx, float cy, float cz, float hx, float hy, float hz,
            float qx, float qy, float qz, float qw) {
        // Index 3 occupies floats 30 to 39; the only bounds check is the array's own.
        int o = index * FLOATS_PER_BOX;
        pose[o] = cx;
        pose[o + 1] = cy;
        pose[o + 2] = cz;
        pose[o + 3] = hx;
        pose[o + 4] = hy;
        pose[o + 5] = hz;
        pose[o + 6] = qx;
        pose[o + 7] = qy;
        pose[o + 8] = qz;
        pose[o + 9] = qw;
        active[index] = true;
    }

    void setInactive(int index) {
        active[index] = false;
    }

    void commit(Entity entity, long gameTime, float referenceYaw) {
        poseTime = gameTime;
        this.referenceYaw = referenceYaw;
        // The version bump forces a rebuild even if the entity did not move, and rebuilding
        // immediately also passes the new bounds to the overhang tracking.
        version++;
        worldBoxes(entity);
    }

    void invalidate() {
        // The version bump below makes the next worldBoxes call null every slot instead of
        // returning stale boxes.
        Arrays.fill(active, false);
        poseTime = Long.MIN_VALUE;
        version++;
    }

    float localData(int index, int component) {
        return pose[index * FLOATS_PER_BOX + component];
    }

    /**
     * The current world copies, one per hitbox, {@code null} for inactive indices.
     *
     * <p>The returned array is reused storage and must not be mutated by callers.
     */
    public AzOrientedBox[] worldBoxes(Entity entity) {
        double x = entity.getX();
        double y = entity.getY();
        double z = entity.getZ();
        float yaw = AzHitboxes.bodyYaw(entity);
        // Exact equality: any movement or turn, however small, forces a rebuild.
        if (cacheVersion == version && cacheX == x && cacheY == y && cacheZ == z && cacheYaw == yaw) {
            return worldCache;
        }

        // Rotates by the gap between the yaw the local pose assumed and the current body yaw; when
        // they match, theta is 0 and the boxes are only translated.
        double theta = Math.toRadians(referenceYaw - yaw);
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);
        double halfCos = Math.cos(theta * 0.5);
        double halfSin = Math.sin(theta * 0.5);
        AABB bounds = null;

        for (int i = 0; i < count; i++) {
            if (!active[i]) {
                worldCache[i] = null;
                continue;
            }
            int o = i * FLOATS_PER_BOX;
            double lx = pose[o];
            double ly = pose[o + 1];
            double lz = pose[o + 2];
            double qx = pose[o + 6];
            double qy = pose[o + 7];
            double qz = pose[o + 8];
            double qw = pose[o + 9];

            // Rotate the centre about the Y axis and pre-multiply the rotation by the yaw delta.
            double wx = cos * lx + sin * lz;
            // With theta at 90 degrees, cos is 0 and sin is 1, so a local centre (1, 0, 0) lands
            // at (0, 0, -1) from the entity; y is never rotated.
            double wz = -sin * lx + cos * lz;
            // Left-multiplies by the yaw quaternion (0, sin θ/2, 0, cos θ/2), so the yaw is
            // applied after the box's own rotation; half extents need no change.
            double rx = halfCos * qx + halfSin * qz;
            double ry = halfCos * qy + halfSin * qw;
            double rz = halfCos * qz - halfSin * qx;
            double rw = halfCos * qw - halfSin * qy;

            AzOrientedBox box = AzOrientedBox.of(
                    x + wx, y + ly, z + wz,
                    pose[o + 3], pose[o + 4], pose[o + 5],
                    rx, ry, rz, rw
            );
            worldCache[i] = box;

            // Union of every active box's bounds; it stays null when all boxes are inactive.
            bounds = bounds == null ? box.bounds() : bounds.minmax(box.bounds());
        }

        cacheVersion = version;
        cacheX = x;
        cacheY = y;
        cacheZ = z;
        cacheYaw = yaw;
        cacheBounds = bounds;
        if (bounds != null) {
            // Skipped when nothing is active, so such an entity never contributes to the overhang.
            AzHitboxes.noteOverhang(entity.getBoundingBox(), bounds);
        }
        return worldCache;
    }

    /**
     * The axis-aligned bounds of all active hitboxes, or {@code null} if none is active.
     */
    public @Nullable AABB worldBounds(Entity entity) {
        // Called for its effect of refreshing cacheBounds for the current position and yaw.
        worldBoxes(entity);
        return cacheBounds;
    }
}
