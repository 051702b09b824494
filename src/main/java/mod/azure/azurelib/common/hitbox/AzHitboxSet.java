/*
 * An entity's hitbox definition: its hitboxes in index order and the settings that the state,
 * collision, damage and sync code read. The builder starts with no hitboxes, the entity box not
 * kept, server sync on with a report every 5 ticks, poses live for 20 ticks, half extents capped
 * at 4 blocks and the maximum reach NaN, which resolveMaxReach reads as a request to work it out
 * from the entity's box. build freezes the hitbox list, so boxes added later never reach it.
 */
package mod.azure.azurelib.common.hitbox;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * The hitboxes of an entity and how they are kept, handed in through
 * {@link AzHitboxHolder#getHitboxSet()}.
 *
 * @param hitboxes            the hitboxes, in index order
 * @param keepEntityBox       whether the plain entity box still counts beside the hitboxes
 * @param serverSync          whether clients report poses to the server
 * @param reportIntervalTicks the least ticks between two pose reports of one instance
 * @param poseTimeoutTicks    how many ticks a committed pose stays live
 * @param maxHalfExtent       the cap on a reported half extent, in blocks
 * @param maxReach            how far a box centre may lie from the entity's origin, in blocks, or
 *                            {@link Double#NaN} to work it out from the entity's box
 */
public record AzHitboxSet(
        List<AzHitbox> hitboxes,
        boolean keepEntityBox,
        boolean serverSync,
        int reportIntervalTicks,
        int poseTimeoutTicks,
        float maxHalfExtent,
        double maxReach
) {

    /**
     * Copies the hitboxes into an unmodifiable list, rejecting a null list or element.
     */
    public AzHitboxSet {
        hitboxes = List.copyOf(hitboxes);
    }

    /**
     * Starts an empty set with the default settings.
     */
    public static Builder builder() {
        return new Builder();
    }

    /** The number of hitboxes. */
    public int size() {
        return hitboxes.size();
    }

    /** The hitbox at an index. */
    public AzHitbox get(int index) {
        return hitboxes.get(index);
    }

    /**
     * How far, in blocks from the entity's origin, a box centre may lie.
     *
     * <p>Without an explicit reach it is the distance from the origin to the farthest corner of
     * the entity's current box: a 0.6 by 1.8 box gives sqrt(0.3² + 1.8² + 0.3²) ≈ 1.87.
     */
    public double resolveMaxReach(Entity entity) {
        if (!Double.isNaN(maxReach)) {
            return maxReach;
        }
        AABB box = entity.getBoundingBox();
        double dx = Math.max(Math.abs(box.minX - entity.getX()), Math.abs(box.maxX - entity.getX()));
        double dy = Math.max(Math.abs(box.minY - entity.getY()), Math.abs(box.maxY - entity.getY()));
        double dz = Math.max(Math.abs(box.minZ - entity.getZ()), Math.abs(box.maxZ - entity.getZ()));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Builder for an {@link AzHitboxSet}.
     */
    public static final class Builder {
        private final List<AzHitbox> hitboxes = new ArrayList<>();
        private boolean keepEntityBox;
        private boolean serverSync = true;
        private int reportIntervalTicks = 5;
        private int poseTimeoutTicks = 20;
        private float maxHalfExtent = 4f;
        private double maxReach = Double.NaN;

        private Builder() {
        }

        /**
         * Appends a hitbox; its index is the number added before it.
         */
        public Builder add(AzHitbox hitbox) {
            hitboxes.add(hitbox);
            return this;
        }

        /**
         * Lets the plain entity box count beside the hitboxes. Off by default.
         */
        public Builder keepEntityBox() {
            this.keepEntityBox = true;
            return this;
        }

        /**
         * Sets whether clients report poses to the server. On by default.
         */
        public Builder serverSync(boolean serverSync) {
            this.serverSync = serverSync;
            return this;
        }

        /**
         * Sets the least ticks between two pose reports. 5 by default.
         */
        public Builder reportIntervalTicks(int ticks) {
            this.reportIntervalTicks = ticks;
            return this;
        }

        /**
         * Sets how many ticks a committed pose stays live. 20 by default.
         */
        public Builder poseTimeoutTicks(int ticks) {
            this.poseTimeoutTicks = ticks;
            return this;
        }

        /**
         * Sets the cap on a reported half extent, in blocks. 4 by default.
         */
        public Builder maxHalfExtent(float blocks) {
            this.maxHalfExtent = blocks;
            return this;
        }

        /**
         * Sets how far a box centre may lie from the entity's origin, in blocks. Worked out from
         * the entity's box by default.
         */
        public Builder maxReach(double blocks) {
            this.maxReach = blocks;
            return this;
        }

        /**
         * Builds the set.
         */
        public AzHitboxSet build() {
            return new AzHitboxSet(hitboxes, keepEntityBox, serverSync, reportIntervalTicks,
                    poseTimeoutTicks, maxHalfExtent, maxReach);
        }
    }
}
