/*
 * Forwards client-side pose writes into package-private AzHitboxState members. The expected
 * sequence per pose is: fetch or reset the fit cache for the current model, write each index with
 * setBox or setInactive, then commit once so the pose time, version and world copies update.
 * localData reads back what setBox stored.
 */
package mod.azure.azurelib.common.hitbox;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.ApiStatus;

/**
 * Narrow entry point letting client code feed bone transforms into the hitbox store, which
 * lives in common code.
 */
@ApiStatus.Internal
public final class AzHitboxClientAccess {

    private AzHitboxClientAccess() {
        throw new UnsupportedOperationException();
    }

    /**
     * The reusable fitted-box cache for an instance, for the given model.
     *
     * <p>On a model change the array is replaced and every cached box dropped. The array
     * itself is stable across calls for the same model.
     *
     * @param state     the instance's pose state
     * @param modelUUID the model the fits are computed against
     * @return the per-hitbox fitted-box cache, each slot {@code null} until computed
     */
    public static float[][] fitCache(AzHitboxState state, UUID modelUUID) {
        // Rebuilds when no cache exists yet or the model UUID differs, including a change to or
        // from null, since Objects.equals handles nulls. Switching models discards every fitted
        // box, and the new array has one null slot per hitbox.
        if (state.fitCache == null || !Objects.equals(state.fitModel, modelUUID)) {
            state.fitCache = new float[state.size()][];
            state.fitModel = modelUUID;
        }
        return state.fitCache;
    }

    /**
     * Stores one hitbox pose in the instance-local oriented-box layout.
     *
     * @param state the instance's pose state
     * @param index the hitbox index
     * @param cx    local center x
     * @param cy    local center y
     * @param cz    local center z
     * @param hx    local half-width x
     * @param hy    local half-width y
     * @param hz    local half-width z
     * @param qx    local rotation quaternion x
     * @param qy    local rotation quaternion y
     * @param qz    local rotation quaternion z
     * @param qw    local rotation quaternion w
     */
    public static void setBox(AzHitboxState state, int index,
            float cx, float cy, float cz, float hx, float hy, float hz,
            float qx, float qy, float qz, float qw) {
        // Writes only the local pose array; world queries see nothing until commit bumps the
        // version.
        state.setBox(index, cx, cy, cz, hx, hy, hz, qx, qy, qz, qw);
    }

    /** Marks one pose slot inactive. */
    public static void setInactive(AzHitboxState state, int index) {
        state.setInactive(index);
    }

    /**
     * Publishes the poses last written through {@link #setBox} and rebuilds the world copies.
     *
     * @param state        the instance's pose state
     * @param entity       the live instance, positioning the snapshot
     * @param gameTime     the level game time of this pose
     * @param referenceYaw the body yaw the local boxes were computed at
     */
    public static void commit(AzHitboxState state, Entity entity, long gameTime, float referenceYaw) {
        // Stamps the pose with this game time, which isLive later measures against the set's
        // timeout.
        state.commit(entity, gameTime, referenceYaw);
    }

    /**
     * Reads one component of a hitbox's local pose.
     *
     * @param state the instance's pose state
     * @param index the hitbox index
     * @param component local center x/y/z, half extents x/y/z, rotation quaternion x/y/z/w
     * @return the requested local component
     */
    public static float localData(AzHitboxState state, int index, int component) {
        // component is an offset into the ten-float record: 0 to 2 are the centre, 3 to 5 the half
        // extents, 6 to 9 the quaternion, so component 4 is the half height.
        return state.localData(index, component);
    }
}
