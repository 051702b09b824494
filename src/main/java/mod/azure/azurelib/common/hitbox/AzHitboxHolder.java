/*
 * Lets an entity supply its hitbox definition and scale damage per struck hitbox;
 * AzHitboxDamageTracker.applyHurt calls onHitboxHit once a hit is resolved.
 */
package mod.azure.azurelib.common.hitbox;

import net.minecraft.world.damagesource.DamageSource;

/**
 * Implemented by entities that have hitboxes: exposes the instance's {@link AzHitboxSet} and
 * lets it adjust damage dealt to a struck hitbox.
 */
public interface AzHitboxHolder {

    /**
     * Returns this holder's hitbox definition.
     */
    AzHitboxSet getHitboxSet();

    /**
     * Adjusts an amount of damage once a hitbox has been resolved as struck.
     *
     * <p>By default the amount is scaled by the hitbox's damage multiplier.
     *
     * @param hit    the struck region
     * @param source the damage being taken
     * @param amount the incoming amount
     * @return the amount to apply
     */
    default float onHitboxHit(AzHitboxHit hit, DamageSource source, float amount) {
        // For example, 4 damage on a hitbox with multiplier 1.5 returns 6.
        return amount * hit.hitbox().damageMultiplier();
    }

}
