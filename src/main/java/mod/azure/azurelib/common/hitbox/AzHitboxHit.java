/*
 * One resolved hit on a hitbox. AzHitboxCollision builds it when a query enters or contains a
 * box, AzHitboxDamageTracker rebuilds it from a claim when damage lands, and the struck entity's
 * AzHitboxHolder.onHitboxHit reads the hitbox to scale the damage.
 */
package mod.azure.azurelib.common.hitbox;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A hit on one hitbox of an entity.
 *
 * @param entity   the struck entity
 * @param hitbox   the struck hitbox's definition
 * @param index    the hitbox's index in the entity's {@link AzHitboxSet}
 * @param box      the hitbox's world box at the time of the hit
 * @param location the point struck, in world space
 */
public record AzHitboxHit(Entity entity, AzHitbox hitbox, int index, AzOrientedBox box, Vec3 location) {}
