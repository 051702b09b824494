/*
 * Carries hitbox poses from a reporting client to the server. On the sending side, shouldReport
 * throttles and buildReport packs the active local poses into an AzHitboxPosePacket. On the
 * server, acceptReport checks the packet's shape, the sender's distance and the yaw. It then
 * elects one reporting player through isReporter and validates each box before writing it into the
 * state and committing.
 */
package mod.azure.azurelib.common.hitbox;

import java.util.UUID;

import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Client-reported hitbox poses.
 *
 * <p>Clients send the local poses of an entity's active hitboxes, throttled by the set's report
 * interval. The server accepts a report only from a player within the entity's tracking range,
 * drops malformed or out-of-reach boxes, clamps half-extents and elects a single reporter per
 * instance.
 */
public final class AzHitboxSync {

    /**
     * Fraction of the current reporter's squared distance a new sender must be under to take
     * over the election.
     */
    private static final double TAKEOVER_RATIO = 0.75;

    private AzHitboxSync() {
        throw new UnsupportedOperationException();
    }

    /**
     * Whether the instance is due for a pose report at {@code gameTime}, throttling per the set's
     * interval. Stamps the throttle window when it grants a report.
     */
    public static boolean shouldReport(AzHitboxState state, long gameTime) {
        if (!state.set().serverSync()) {
            return false;
        }
        // The first request always passes. After that, an interval of 5 following a report at tick
        // 100 refuses ticks 101 to 104 and grants 105.
        if (state.lastReportTime != Long.MIN_VALUE
                && gameTime - state.lastReportTime < state.set().reportIntervalTicks()) {
            return false;
        }
        // Stamping on grant means asking consumes the window: a second ask within the same
        // interval is refused.
        state.lastReportTime = gameTime;
        return true;
    }

    /**
     * Builds a pose report from the instance's active hitboxes.
     *
     * @param entity the reported instance, supplying its id
     * @param state  the instance's pose state
     * @return the report packet, or {@code null} when no hitbox is currently active
     */
    public static @Nullable AzHitboxPosePacket buildReport(Entity entity, AzHitboxState state) {
        int count = state.size();
        boolean[] active = new boolean[count];
        int activeCount = 0;
        for (int i = 0; i < count; i++) {
            active[i] = state.isActive(i);
            if (active[i]) {
                activeCount++;
            }
        }
        if (activeCount == 0) {
            return null;
        }

        // Only active boxes are packed, in index order, ten floats each; the active array tells
        // the receiver which index each record belongs to.
        float[] data = new float[activeCount * AzHitboxState.FLOATS_PER_BOX];
        int o = 0;
        for (int i = 0; i < count; i++) {
            if (active[i]) {
                for (int c = 0; c < AzHitboxState.FLOATS_PER_BOX; c++) {
                    data[o++] = state.localData(i, c);
                }
            }
        }
        return new AzHitboxPosePacket(entity.getId(), state.referenceYaw(), active, data);
    }

    /**
     * Stores a client-reported pose after validation (server thread).
     *
     * @param sender       the reporting player
     * @param entity       the reported instance
     * @param referenceYaw the body yaw the local poses were computed at
     * @param active       which hitboxes are active
     * @param data         the poses of the active hitboxes, packed in order
     */
    public static void acceptReport(ServerPlayer sender, Entity entity, float referenceYaw, boolean[] active, float[] data) {
        AzHitboxState state = AzHitboxes.getOrCreateState(entity);
        // The active array must hold exactly one flag per hitbox, otherwise the whole report is
        // ignored.
        if (state == null || !state.set().serverSync() || active.length != state.size()) {
            return;
        }

        int activeCount = 0;
        for (boolean a : active) {
            if (a) {
                activeCount++;
            }
        }
        // For example, three active flags require exactly 30 floats.
        if (data == null || data.length != activeCount * AzHitboxState.FLOATS_PER_BOX) {
            return;
        }

        double distanceSqr = sender.distanceToSqr(entity);
        // Tracking range is in chunks, scaled by 16 to blocks with a floor of one chunk. A range
        // of 10 allows 160 blocks, compared as 25600 squared.
        double trackingRange = Math.max(1, entity.getType().clientTrackingRange()) * 16.0;
        if (distanceSqr > trackingRange * trackingRange || !Float.isFinite(referenceYaw)) {
            return;
        }

        long now = entity.level().getGameTime();
        // Election runs before the boxes are checked, so an accepted sender becomes the reporter
        // even if every box is then dropped.
        if (!isReporter(state, sender, distanceSqr, now)) {
            return;
        }

        AzHitboxSet set = state.set();
        double maxReach = set.resolveMaxReach(entity);
        double maxReachSqr = maxReach * maxReach;
        float maxHalf = set.maxHalfExtent();

        int o = 0;
        // o walks the packed data and advances only for active flags, keeping each record aligned
        // with its index.
        for (int i = 0; i < active.length; i++) {
            if (!active[i]) {
                state.setInactive(i);
                continue;
            }
            float cx = data[o];
            float cy = data[o + 1];
            float cz = data[o + 2];
            float hx = data[o + 3];
            float hy = data[o + 4];
            float hz = data[o + 5];
            float qx = data[o + 6];
            float qy = data[o + 7];
            float qz = data[o + 8];
            float qw = data[o + 9];
            o += AzHitboxState.FLOATS_PER_BOX;

            if (!allFinite(cx, cy, cz, hx, hy, hz, qx, qy, qz, qw)) {
                state.setInactive(i);
                continue;
            }

            // The centre is in entity-local space, so this bounds its distance from the entity
            // origin; the squares are computed in double.
            if ((double) cx * cx + (double) cy * cy + (double) cz * cz > maxReachSqr) {
                // Centre lies beyond the set's maximum reach.
                state.setInactive(i);
                continue;
            }

            state.setBox(
                    i,
                    cx, cy, cz,
                    clamp(hx, maxHalf), clamp(hy, maxHalf), clamp(hz, maxHalf),
                    qx, qy, qz, qw
            );
        }

        // Stamps the server's own game time, and boxes dropped above are committed as inactive.
        state.commit(entity, now, referenceYaw);
    }

    /**
     * Elects the pose reporter: the sender takes over when there is no reporter, the reporter has
     * gone stale, it already is the reporter, or its squared distance is below
     * {@link #TAKEOVER_RATIO} of the reporter's.
     *
     * @return whether {@code sender} may report against {@code state} right now
     */
    private static boolean isReporter(AzHitboxState state, ServerPlayer sender, double distanceSqr, long now) {
        UUID uuid = sender.getUUID();
        // Uses the same pose timeout as isLive, so a reporter that stops sending loses its place
        // once its pose would lapse.
        boolean stale = state.reporterTime == Long.MIN_VALUE
                || now - state.reporterTime > state.set().poseTimeoutTicks();

        if (state.reporter == null
                || stale
                || uuid.equals(state.reporter)
                || distanceSqr < state.reporterDistanceSqr * TAKEOVER_RATIO) {
            // A reporter at squared distance 100 is displaced only by a sender under 75. A repeat
            // report from the reporter refreshes its distance and time.
            state.reporter = uuid;
            state.reporterDistanceSqr = distanceSqr;
            state.reporterTime = now;
            return true;
        }
        return false;
    }

    private static boolean allFinite(float... values) {
        for (float v : values) {
            if (!Float.isFinite(v)) {
                return false;
            }
        }
        return true;
    }

    private static float clamp(float half, float max) {
        // Takes the magnitude before capping, so -3 with a cap of 2 becomes 2.
        return Math.max(0f, Math.min(Math.abs(half), max));
    }
}
