/*
 * The pose sync's rules: the client's throttle, and the server's checks of a report's shape,
 * sender and boxes, and its election of one reporter. The target's set has two hitboxes, and
 * each report below marks the first active and carries its ten floats.
 */
package mod.azure.azurelib.common.hitbox;

import static mod.azure.azurelib.common.hitbox.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/**
 * Works on a target standing at the origin in its own level; senders are players placed along x,
 * so a player's x gives its distance to the target.
 */
class AzHitboxSyncTest {

    /**
     * One flag per box of the two-box set: index 0 active and index 1 not, so a well-formed report
     * carries exactly one box of ten floats.
     */
    private static final boolean[] FIRST = {true, false};

    /** One box at local (cx, 1, 0), half extents (hx, 0.2, 0.2), unrotated. */
    private static float[] box(float cx, float hx) {
        // Ten floats per box: the centre, the half extents, then a quaternion as x, y, z, w, here
        // the identity (0, 0, 0, 1).
        return new float[] {cx, 1, 0, hx, 0.2f, 0.2f, 0, 0, 0, 1};
    }

    @Test
    void reportsAreThrottledByTheInterval() {
        Level level = level(true);
        AzHitboxState state = AzHitboxes.getOrCreateState(target(level, twoBoxes().reportIntervalTicks(5).build()));
        // The true answer at tick 100 starts the interval: 104 is four ticks on, under five, and
        // 105 reaches it.
        assertTrue(AzHitboxSync.shouldReport(state, 100));
        assertFalse(AzHitboxSync.shouldReport(state, 104));
        assertTrue(AzHitboxSync.shouldReport(state, 105));
        AzHitboxState unsynced = AzHitboxes.getOrCreateState(target(level, twoBoxes().serverSync(false).build()));
        // With server sync off the client reports nothing, even on a first call.
        assertFalse(AzHitboxSync.shouldReport(unsynced, 100));
    }

    @Test
    void malformedOrDistantReportsAreIgnored() {
        Level level = level(false);
        Target target = target(level, twoBoxes().build());
        ServerPlayer near = player(level, -2);
        // Each of the next four reports must leave the target with no live pose: one flag for a
        // two-box set, twenty floats where one flagged box gives ten, a sender 70 blocks off, past
        // the 64, and a NaN yaw.
        AzHitboxSync.acceptReport(near, target, 0, new boolean[] {true}, box(0, 0.2f));
        AzHitboxSync.acceptReport(near, target, 0, FIRST, new float[20]);
        // Tracked 4 chunks: 64 blocks.
        AzHitboxSync.acceptReport(player(level, -70), target, 0, FIRST, box(0, 0.2f));
        AzHitboxSync.acceptReport(near, target, Float.NaN, FIRST, box(0, 0.2f));
        assertNull(AzHitboxes.getLiveState(target));
        // The same report from the near player with yaw 0 is accepted and makes the pose live.
        AzHitboxSync.acceptReport(near, target, 0, FIRST, box(0, 0.2f));
        assertNotNull(AzHitboxes.getLiveState(target));
    }

    @Test
    void badBoxesAreDroppedAndHalfExtentsClamped() {
        Level level = level(false);
        Target target = target(level, twoBoxes().maxHalfExtent(2).build());
        ServerPlayer near = player(level, -2);
        // Box 0 gets a NaN centre and box 1 a centre five blocks out; both are flagged active, and
        // the test expects both to be dropped.
        float[] nanAndFar = new float[20];
        System.arraycopy(box(Float.NaN, 0.2f), 0, nanAndFar, 0, 10);
        System.arraycopy(box(5, 0.2f), 0, nanAndFar, 10, 10);
        AzHitboxSync.acceptReport(near, target, 0, new boolean[] {true, true}, nanAndFar);
        AzHitboxState state = AzHitboxes.getState(target);
        assertFalse(state.isActive(0) || state.isActive(1));
        // A half extent of -3 on x comes back as 2, the set's maximum, in local slot 3.
        AzHitboxSync.acceptReport(near, target, 0, FIRST, box(0, -3));
        assertEquals(2f, state.localData(0, 3));
    }

    @Test
    void nearerSenderTakesOverOnlyUnderThreeQuartersOfTheSquaredDistance() {
        Level level = level(false);
        Target target = target(level, twoBoxes().build());
        // The first sender stands 10 blocks off, 100 squared, and its yaw of 0 is the reference
        // the later reports must change.
        AzHitboxSync.acceptReport(player(level, -10), target, 0, FIRST, box(0, 0.2f));
        // 8.7² = 75.69 is not under 0.75 × 100; 8.6² = 73.96 is.
        AzHitboxSync.acceptReport(player(level, -8.7), target, 30, FIRST, box(0, 0.2f));
        AzHitboxState state = AzHitboxes.getState(target);
        // Yaw is still 0, so the sender at 8.7 did not displace the first.
        assertEquals(0f, state.referenceYaw());
        AzHitboxSync.acceptReport(player(level, -8.6), target, 45, FIRST, box(0, 0.2f));
        assertEquals(45f, state.referenceYaw());
    }
}
