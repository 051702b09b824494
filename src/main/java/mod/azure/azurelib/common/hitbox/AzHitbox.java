/*
 * Describes one hitbox as an immutable value and builds it step by step. The builder starts with
 * all three sizes NaN, which fitsCubes reads as a request to fit the bone's cuboids. It also
 * starts with a multiplier of 1 and no offset, inflation or tags. build passes every field to the
 * record's compact constructor, which rejects a null name or bone and freezes the tags. Name and
 * bone are independent strings, so several boxes may share one bone under different names.
 */
package mod.azure.azurelib.common.hitbox;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A single hitbox: a cuboid anchored to a bone that tracks the entity's pose.
 *
 * <p>Sizes and offsets are measured in pixels, the same units as the model:
 * {@code x} lateral, {@code y} vertical, {@code z} forward.
 *
 * @param name             identifier reported on {@link AzHitboxHit#hitbox() hits}
 * @param bone             the bone carrying the pose
 * @param sizeX            pixel extent laterally ({@code x}), or {@link Float#NaN} to fit the bone's cubes
 * @param sizeY            pixel extent vertically ({@code y}), or {@link Float#NaN} to fit the bone's cubes
 * @param sizeZ            pixel extent forward ({@code z}), or {@link Float#NaN} to fit the bone's cubes
 * @param offsetX          lateral centre offset from the bone, in pixels
 * @param offsetY          vertical centre offset from the bone, in pixels
 * @param offsetZ          forward centre offset from the bone, in pixels
 * @param inflate          uniform expansion on top of the (possibly fitted) size, in pixels
 * @param anchorAtPivot    whether to centre the box on the bone pivot instead of the bone's
 *                         geometric centre
 * @param damageMultiplier the multiplier applied when damage resolves to this hitbox (default {@code 1})
 * @param tags             free-form tags for entity logic to switch on
 */
public record AzHitbox(
        String name,
        String bone,
        float sizeX,
        float sizeY,
        float sizeZ,
        float offsetX,
        float offsetY,
        float offsetZ,
        float inflate,
        boolean anchorAtPivot,
        float damageMultiplier,
        Set<String> tags
) {

    /**
     * Runs on every construction, whether from the builder or direct. Set.copyOf throws on a null
     * set or a null element and leaves the record holding an unmodifiable copy, so tags added to a
     * builder after build never reach an earlier hitbox.
     */
    public AzHitbox {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(bone, "bone");
        tags = Set.copyOf(tags);
    }

    /**
     * Starts a hitbox whose name and bone are the same.
     *
     * <p>Split the two with {@link #builder(String, String)} when several boxes share one bone.
     *
     * @param bone the bone that positions the hitbox
     */
    public static Builder builder(String bone) {
        // Passing the bone twice makes the reported name equal the bone: builder("head") gives
        // name and bone both "head".
        return new Builder(bone, bone);
    }

    /**
     * Starts a hitbox on an explicitly named bone.
     *
     * @param name the identifier reported on {@link AzHitboxHit#hitbox() hits}
     * @param bone the bone that positions the hitbox
     */
    public static Builder builder(String name, String bone) {
        return new Builder(name, bone);
    }

    /**
     * Whether this hitbox sizes itself to the cuboids of its bone.
     */
    public boolean fitsCubes() {
        // Only sizeX is tested because the size setters write all three axes together, so through
        // the builder they are either all NaN or all set.
        return Float.isNaN(sizeX);
    }

    /**
     * Whether this hitbox carries the given tag.
     */
    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    /**
     * Builder for an {@link AzHitbox} on a given bone.
     */
    public static final class Builder {
        private final String name;
        private final String bone;
        /**
         * NaN is the fit-to-cubes marker and stays until size is called. size never accepts NaN,
         * so leaving size uncalled is the builder's only route to fitting.
         */
        private float sizeX = Float.NaN;
        private float sizeY = Float.NaN;
        private float sizeZ = Float.NaN;
        private float offsetX;
        private float offsetY;
        private float offsetZ;
        private float inflate;
        private boolean anchorAtPivot;
        private float damageMultiplier = 1f;
        private final Set<String> tags = new LinkedHashSet<>();

        private Builder(String name, String bone) {
            this.name = name;
            this.bone = bone;
        }

        /**
         * Sets explicit pixel dimensions. Omit to size the box from the bone's cuboids instead.
         */
        public Builder size(float x, float y, float z) {
            // The negated conjunction makes NaN fail along with negatives, because every
            // comparison with NaN is false; size(2, -1, 4) and size(NaN) both throw, while size(0,
            // 0, 0) passes.
            if (!(x >= 0f && y >= 0f && z >= 0f)) {
                throw new IllegalArgumentException("Hitbox size must be non-negative: " + x + ", " + y + ", " + z);
            }
            this.sizeX = x;
            this.sizeY = y;
            this.sizeZ = z;
            return this;
        }

        /**
         * Sets uniform pixel dimensions.
         */
        public Builder size(float size) {
            return size(size, size, size);
        }

        /**
         * Offsets the box centre from the bone, in pixels.
         */
        public Builder offset(float x, float y, float z) {
            this.offsetX = x;
            this.offsetY = y;
            this.offsetZ = z;
            return this;
        }

        /**
         * Expands the box uniformly on top of its size, in pixels.
         */
        public Builder inflate(float pixels) {
            // Not range-checked; a later call replaces the earlier value rather than adding to it.
            this.inflate = pixels;
            return this;
        }

        /**
         * Centres the box on the bone pivot instead of the bone's geometric centre.
         */
        public Builder anchorAtPivot() {
            // The builder has no way to unset this once it is called.
            this.anchorAtPivot = true;
            return this;
        }

        /**
         * Sets the multiplier applied when damage resolves to this hitbox.
         */
        public Builder damageMultiplier(float multiplier) {
            // Not range-checked, so zero or negative multipliers pass through to the damage
            // handler.
            this.damageMultiplier = multiplier;
            return this;
        }

        /**
         * Adds a tag, readable from {@link AzHitboxHit#hitbox()}{@code .tags()}.
         */
        public Builder tag(String tag) {
            tags.add(tag);
            return this;
        }

        /**
         * Builds the hitbox.
         */
        public AzHitbox build() {
            // The builder can be built again after more calls, and each build copies the current
            // tags, so earlier results are unaffected.
            return new AzHitbox(
                    name,
                    bone,
                    sizeX,
                    sizeY,
                    sizeZ,
                    offsetX,
                    offsetY,
                    offsetZ,
                    inflate,
                    anchorAtPivot,
                    damageMultiplier,
                    tags
            );
        }
    }
}
