/*
 * Links damage events back to the hitbox that caused them through short-lived claims. Melee claims
 * come from claimMelee after a client report passes a reach check. Projectile claims come from
 * recordProjectileHit when a collision query finishes. applyHurt calls resolve, which consumes the
 * matching claim through take, rebuilds an AzHitboxHit and hands it to the target's
 * AzHitboxHolder. Each map keeps one claim per player or projectile, so a newer claim overwrites
 * an older one.
 */
package mod.azure.azurelib.common.hitbox;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves which hitbox a damage event struck, for melee and projectile sources.
 *
 * <p>Melee hits are claimed from client reports validated against the server's pose and reach;
 * projectile hits are recorded when the projectile's query resolves. A claim is consumed by the
 * next matching damage event if it is still fresh.
 */
public final class AzHitboxDamageTracker {

    /** Extra distance, beyond the player's interaction range, allowed for a melee claim. */
    private static final double MELEE_TOLERANCE = 1.5;

    /** A claim with the hitbox it covers. */
    private record Claim(int targetId, int index, Vec3 location, long time) {}

    /** The hitbox each player swung at. Cleared when resolved. */
    private static final Map<ServerPlayer, Claim> MELEE_CLAIMS = new WeakHashMap<>();

    /** The hitbox each projectile entered. Cleared when resolved. */
    private static final Map<Entity, Claim> PROJECTILE_CLAIMS = new WeakHashMap<>();

    private AzHitboxDamageTracker() {
        throw new UnsupportedOperationException();
    }

    /**
     * Server-side validation of a client melee report.
     *
     * <p>With a live pose, the reported box must be within reach and the claim location is where
     * the look ray enters it (or its closest point to the eye). Without a live pose the entity
     * box, grown by the set's maximum reach, is reach-gated and the claim location is the entity
     * box center.
     */
    public static void claimMelee(ServerPlayer player, Entity target, int index) {
        // Because getOrCreateState is used, a claim can be made before any pose exists. The index
        // is bounds-checked because it comes from the report.
        AzHitboxState state = AzHitboxes.getOrCreateState(target);
        if (state == null || index < 0 || index >= state.size()) {
            return;
        }

        Vec3 eye = player.getEyePosition();
        // An interaction range of 3 gives a reach of 4.5, compared below as the squared value
        // 20.25.
        double reach = player.entityInteractionRange() + MELEE_TOLERANCE;
        long now = target.level().getGameTime();

        Vec3 location;
        if (state.isLive(now)) {
            AzOrientedBox box = state.worldBoxes(target)[index];
            if (box == null || box.distanceToSqr(eye) > reach * reach) {
                return;
            }
            // The ray runs one block past reach so that a box at the edge of reach can still be
            // entered; reach 4.5 gives a 5.5-block ray.
            Vec3 end = eye.add(player.getViewVector(1f).scale(reach + 1.0));
            double t = box.clipFraction(eye, end, true);
            // A negative fraction means the look ray missed the box, so the box's point nearest
            // the eye is used instead.
            location = t >= 0.0 ? eye.add(end.subtract(eye).scale(t)) : box.closestPoint(eye);
        } else {
            // Without a fresh pose, any valid index is accepted as long as the entity box, grown
            // by the set's maximum reach, is within the player's reach.
            double maxReach = state.set().resolveMaxReach(target);
            AzOrientedBox area = AzOrientedBox.of(target.getBoundingBox().inflate(maxReach));
            if (area.distanceToSqr(eye) > reach * reach) {
                return;
            }
            location = target.getBoundingBox().getCenter();
        }

        MELEE_CLAIMS.put(player, new Claim(target.getId(), index, location, now));
    }

    /**
     * Stores a projectile's hit for later attribution.
     */
    public static void recordProjectileHit(Entity projectile, AzHitboxHit hit) {
        PROJECTILE_CLAIMS.put(projectile, new Claim(
                hit.entity().getId(),
                hit.index(),
                hit.location(),
                projectile.level().getGameTime()
        ));
    }

    /**
     * Resolves the struck hitbox and asks the holder for the damage amount.
     *
     * @return the adjusted amount (unchanged when no hitbox can be resolved)
     */
    public static float applyHurt(LivingEntity target, DamageSource source, float amount) {
        if (!(target instanceof AzHitboxHolder holder)) {
            return amount;
        }

        AzHitboxHit hit = resolve(target, source);
        if (hit == null) {
            return amount;
        }

        AzHitboxState state = AzHitboxes.getState(target);
        if (state != null) {
            // Recorded before the holder runs, whatever amount the holder then returns.
            state.lastHit = hit;
            state.lastHitTime = target.level().getGameTime();
        }

        return holder.onHitboxHit(hit, source, amount);
    }

    @Nullable
    private static AzHitboxHit resolve(Entity target, DamageSource source) {
        // Damage with no direct entity never resolves to a hitbox.
        Entity direct = source.getDirectEntity();
        if (direct == null) {
            return null;
        }

        long now = target.level().getGameTime();
        Claim claim = null;

        // A player hitting directly uses the melee claim; anything else the projectile claim.
        if (direct instanceof ServerPlayer player && source.getEntity() == player) {
            // Melee applies only when the player is both the direct and the causing entity. If
            // that yields no claim, the direct entity is still tried as a projectile key.
            claim = take(MELEE_CLAIMS, player, target, now);
        }
        if (claim == null) {
            claim = take(PROJECTILE_CLAIMS, direct, target, now);
        }
        if (claim == null) {
            return null;
        }

        AzHitboxState state = AzHitboxes.getState(target);
        // Returns nothing when the target has no state or the claimed index is past its hitbox
        // count.
        if (state == null || claim.index >= state.size()) {
            return null;
        }

        // Live box while the pose is fresh, otherwise a degenerate box at the claimed point.
        AzOrientedBox box = state.isLive(now) ? state.worldBoxes(target)[claim.index] : null;
        if (box == null) {
            // Zero half extents and the identity quaternion (0, 0, 0, 1) make a point-sized box at
            // the claim location.
            box = AzOrientedBox.of(claim.location.x, claim.location.y, claim.location.z, 0, 0, 0, 0, 0, 0, 1);
        }
        return new AzHitboxHit(target, state.set().get(claim.index), claim.index, box, claim.location);
    }

    /**
     * Consumes a claim when it names the struck entity, and returns it if it is at most one
     * tick old.
     */
    @Nullable
    private static <K> Claim take(Map<K, Claim> claims, K key, Entity target, long now) {
        Claim claim = claims.get(key);
        // A claim naming another entity is left in place, so it can still match its own target.
        if (claim == null || claim.targetId != target.getId()) {
            return null;
        }
        claims.remove(key);
        // A matching claim is removed even when too old, so it is never reused. A claim made at
        // tick 100 resolves at tick 100 or 101 and is discarded at 102.
        return now - claim.time <= 1L ? claim : null;
    }
}
