/*
 * The package's static entry point. getOrCreateState makes an entity's AzHitboxState from its
 * holder's set on first use and keeps it in a store with weak keys compared by identity, so a
 * removed entity is dropped and a client copy never shares a state with the server copy of the
 * same id. getState and getLiveState only read that store. raycast tests a segment against the
 * live world boxes. worldBoxes reports each rebuilt union of bounds to noteOverhang, which keeps
 * the largest reach past an entity box for findCandidates to pad its search by.
 */
package mod.azure.azurelib.common.hitbox;

import java.util.Optional;
import java.util.concurrent.ConcurrentMap;

import com.google.common.collect.MapMaker;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Per-entity hitbox states and the queries shared by the collision, damage and sync code.
 */
public final class AzHitboxes {

    /** States per entity instance, reached from the client and server threads. */
    private static final ConcurrentMap<Entity, AzHitboxState> STATES = new MapMaker().weakKeys().makeMap();

    /** The largest distance any entity's hitboxes have reached past its entity box. */
    private static volatile double maxOverhang;

    private AzHitboxes() {
        throw new UnsupportedOperationException();
    }

    /**
     * The entity's state, or {@code null} if it has none yet.
     */
    public static @Nullable AzHitboxState getState(Entity entity) {
        return STATES.get(entity);
    }

    /**
     * The entity's state, created from its {@link AzHitboxHolder#getHitboxSet()} on first use.
     *
     * @return the state, or {@code null} for an entity that is not a holder
     */
    public static @Nullable AzHitboxState getOrCreateState(Entity entity) {
        if (!(entity instanceof AzHitboxHolder holder)) {
            return null;
        }
        return STATES.computeIfAbsent(entity, e -> new AzHitboxState(holder.getHitboxSet()));
    }

    /**
     * The entity's state when its pose is live at the level's game time, else {@code null}.
     */
    public static @Nullable AzHitboxState getLiveState(Entity entity) {
        AzHitboxState state = getState(entity);
        return state != null && state.isLive(entity.level().getGameTime()) ? state : null;
    }

    /**
     * The nearest live hitbox that the segment enters, each box grown by {@code inflate}.
     *
     * @param startInsideHits whether a segment starting inside a box hits it at its start
     * @return the hit at the entry point, or empty without a live pose or when every box is missed
     */
    public static Optional<AzHitboxHit> raycast(Entity entity, Vec3 from, Vec3 to, double inflate,
            boolean startInsideHits) {
        AzHitboxState state = getLiveState(entity);
        if (state == null) {
            return Optional.empty();
        }
        AzOrientedBox[] boxes = state.worldBoxes(entity);
        int best = -1;
        double bestFraction = Double.MAX_VALUE;
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] == null) {
                continue;
            }
            // Fractions compare distances along the one segment: 0.25 is nearer than 0.5.
            double fraction = boxes[i].inflate(inflate).clipFraction(from, to, startInsideHits);
            if (fraction >= 0.0 && fraction < bestFraction) {
                best = i;
                bestFraction = fraction;
            }
        }
        if (best < 0) {
            return Optional.empty();
        }
        Vec3 location = from.add(to.subtract(from).scale(bestFraction));
        return Optional.of(new AzHitboxHit(entity, state.set().get(best), best, boxes[best], location));
    }

    /**
     * The yaw the entity's body faces: a living entity's body yaw, else its yaw.
     */
    public static float bodyYaw(Entity entity) {
        return entity instanceof LivingEntity living ? living.yBodyRot : entity.getYRot();
    }

    /**
     * The largest distance by which any entity's hitbox bounds have reached past its entity box,
     * 0 until anything overhangs.
     */
    public static double maxOverhang() {
        return maxOverhang;
    }

    /**
     * Records how far the hitbox bounds reach past the entity box on their farthest side.
     */
    public static synchronized void noteOverhang(AABB entityBox, AABB hitboxBounds) {
        // A tail whose bounds end at maxZ 2.5 behind an entity box ending at 1.0 overhangs 1.5.
        double overhang = Math.max(
                Math.max(entityBox.minX - hitboxBounds.minX, hitboxBounds.maxX - entityBox.maxX),
                Math.max(
                        Math.max(entityBox.minY - hitboxBounds.minY, hitboxBounds.maxY - entityBox.maxY),
                        Math.max(entityBox.minZ - hitboxBounds.minZ, hitboxBounds.maxZ - entityBox.maxZ)));
        if (overhang > maxOverhang) {
            maxOverhang = overhang;
        }
    }
}
