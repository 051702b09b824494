/*
 * Substitutes oriented hitboxes for an entity's axis-aligned box during entity queries. A query
 * calls begin, then findCandidates widens the entity search. For each candidate, captureCandidate
 * records it in a per-thread Context before clip or contains tests it; both fall back to the
 * vanilla supplier when there is no candidate or no live state. Hits are kept per candidate, and
 * finishProjectileQuery reads back the one for vanilla's chosen entity, moves the result to that
 * hit point and empties the context.
 */
package mod.azure.azurelib.common.hitbox;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Turns oriented boxes into vanilla collision answers.
 *
 * <p>The candidate being tested is handed between the hooks of a single query through a
 * thread-local, so oriented boxes can be substituted for the entity box.
 */
public final class AzHitboxCollision {

    /** Per-thread handoff state between the hooks of a single query. */
    private static final class Context {
        /** The candidate currently being tested, or {@code null} outside a query. */
        @Nullable
        Entity candidate;
        /** Hits resolved for candidates this query, read back by the query exit. */
        final Map<Entity, AzHitboxHit> hits = new IdentityHashMap<>();
    }

    /**
     * One Context per thread, so queries running on different threads never share a candidate or
     * hits.
     */
    private static final ThreadLocal<Context> CONTEXT = ThreadLocal.withInitial(Context::new);

    private AzHitboxCollision() {
        throw new UnsupportedOperationException();
    }

    /**
     * Resets the per-query state, so a previous query can never poison the next.
     */
    public static void begin() {
        // Also clears anything left by a query that never reached finishProjectileQuery.
        Context ctx = CONTEXT.get();
        ctx.candidate = null;
        ctx.hits.clear();
    }

    /**
     * Gathers candidates around a query box, including entities whose hitboxes reach past
     * their entity box.
     *
     * <p>The query box is padded by {@link AzHitboxes#maxOverhang()}; every candidate whose
     * entity box misses the query box is kept only if its live hitbox bounds intersect it.
     *
     * @param area   the query's box
     * @param search the level's entity search
     * @return the candidate list, oriented-hitbox reach included
     */
    public static List<Entity> findCandidates(AABB area, SearchFunction search) {
        double overhang = AzHitboxes.maxOverhang();
        // With a recorded overhang of zero or less, the search runs on the unpadded area and no
        // filtering happens.
        if (overhang <= 0.0) {
            return search.search(area);
        }
        // Padding by the largest recorded overhang finds entities whose entity box lies outside
        // the area but whose hitboxes may reach into it.
        List<Entity> found = search.search(area.inflate(overhang));
        ArrayList<Entity> result = new ArrayList<>(found.size());
        for (Entity entity : found) {
            // Entities the unpadded search would also have matched are kept without looking at
            // their hitboxes.
            if (entity.getBoundingBox().intersects(area)) {
                result.add(entity);
                continue;
            }

            // Found only through the padding: keep it if its hitbox bounds reach the area.
            AzHitboxState state = AzHitboxes.getLiveState(entity);
            if (state != null) {
                // worldBounds is null when no hitbox is active, and such an entity is dropped.
                AABB bounds = state.worldBounds(entity);
                if (bounds != null && bounds.intersects(area)) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    @FunctionalInterface
    public interface SearchFunction {
        List<Entity> search(AABB area);
    }

    /**
     * Remembers which candidate is being tested.
     */
    public static AABB captureCandidate(Entity candidate, AABB boundingBox) {
        // Only records the candidate; the box is returned unchanged so vanilla's test continues
        // with it.
        CONTEXT.get().candidate = candidate;
        return boundingBox;
    }

    /**
     * Oriented raycast against the current candidate, falling back to the vanilla clip on the
     * (possibly inflated) entity box.
     */
    public static Optional<Vec3> clip(AABB inflated, Vec3 from, Vec3 to, Supplier<Optional<Vec3>> vanilla) {
        Context ctx = CONTEXT.get();
        Entity candidate = ctx.candidate;
        if (candidate == null) {
            return vanilla.get();
        }

        AzHitboxState state = AzHitboxes.getLiveState(candidate);
        if (state == null) {
            return vanilla.get();
        }

        double inflate = inflationOf(candidate, inflated);
        Optional<AzHitboxHit> hit = AzHitboxes.raycast(candidate, from, to, inflate, false);
        boolean keepEntityBox = state.set().keepEntityBox();
        if (hit.isEmpty()) {
            // The same candidate may already have a hit from earlier in this query; removing it
            // keeps a stale hit from redirecting the final result.
            ctx.hits.remove(candidate);
            return keepEntityBox ? vanilla.get() : Optional.empty();
        }

        Vec3 location = hit.get().location();
        if (keepEntityBox) {
            Optional<Vec3> boxHit = vanilla.get();
            // With the entity box kept, the nearer surface wins. For example, an entity box
            // entered at 2 blocks against a hitbox at 3 compares 4 with 9, so the box point is
            // returned and no hitbox hit is recorded.
            if (boxHit.isPresent() && from.distanceToSqr(boxHit.get()) < from.distanceToSqr(location)) {
                ctx.hits.remove(candidate);
                return boxHit;
            }
        }
        ctx.hits.put(candidate, hit.get());
        return Optional.of(location);
    }

    /**
     * Tests a point against the current candidate's oriented boxes, inflated by the same amount
     * as the entity box.
     *
     * @return {@code true} if the point lies in an oriented hitbox, or in the entity box when the
     *         set keeps it
     */
    public static boolean contains(AABB inflated, Vec3 point, BooleanSupplier vanilla) {
        Context ctx = CONTEXT.get();
        Entity candidate = ctx.candidate;
        if (candidate == null) {
            return vanilla.getAsBoolean();
        }

        AzHitboxState state = AzHitboxes.getLiveState(candidate);
        if (state == null) {
            return vanilla.getAsBoolean();
        }

        double inflate = inflationOf(candidate, inflated);
        AzOrientedBox[] boxes = state.worldBoxes(candidate);
        // Boxes are tested in index order; the first one containing the point is recorded, with
        // the point itself as the hit location.
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i] == null) {
                continue;
            }
            if (boxes[i].inflate(inflate).contains(point)) {
                ctx.hits.put(candidate, new AzHitboxHit(candidate, state.set().get(i), i, boxes[i], point));
                return true;
            }
        }

        // Without keepEntityBox, a point inside the entity box but outside every hitbox misses.
        return state.set().keepEntityBox() && vanilla.getAsBoolean();
    }

    /**
     * Query exit: turns the stored hit into the final result, and records projectile hits on the
     * server for damage attribution.
     *
     * @param result     vanilla's query result, or {@code null} if nothing was hit
     * @param projectile the projectile entity
     * @return the adjusted result, or {@code null}
     */
    @Nullable
    public static EntityHitResult finishProjectileQuery(@Nullable EntityHitResult result, Entity projectile) {
        Context ctx = CONTEXT.get();
        // Cleared first so that hook calls made outside a query fall back to vanilla.
        ctx.candidate = null;

        if (result == null) {
            ctx.hits.clear();
            return null;
        }

        // Looked up by identity for the entity vanilla chose; hits stored for other candidates are
        // discarded.
        AzHitboxHit hit = ctx.hits.get(result.getEntity());
        ctx.hits.clear();
        if (hit == null) {
            return result;
        }

        // Attribution happens only on the server, where AzHitboxDamageTracker consumes the claim
        // when damage lands.
        if (!projectile.level().isClientSide()) {
            AzHitboxDamageTracker.recordProjectileHit(projectile, hit);
        }

        return new EntityHitResult(result.getEntity(), hit.location());
    }

    /**
     * How far {@code inflated} extends past the entity's own box, never negative.
     */
    private static double inflationOf(Entity candidate, AABB inflated) {
        // Half the x-size difference is the growth per side. A 0.6-wide entity box inflated to 1.2
        // gives 0.3, and a smaller box gives 0.
        double inflate = (inflated.getXsize() - candidate.getBoundingBox().getXsize()) * 0.5;
        return Math.max(0.0, inflate);
    }
}
