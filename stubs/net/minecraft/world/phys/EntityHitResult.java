/*
 * Stand-in for Minecraft's EntityHitResult, which the host supplies: the entity a query hit and
 * the point where it was hit.
 */
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** An entity hit at a location. */
public class EntityHitResult {
    private final Entity entity;
    private final Vec3 location;

    public EntityHitResult(Entity entity, Vec3 location) {
        this.entity = entity;
        this.location = location;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getLocation() {
        return location;
    }
}
