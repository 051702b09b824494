/*
 * Stand-in for Minecraft's LivingEntity, which the host supplies: an entity whose body may face
 * another way than its head.
 */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An entity with a body yaw. */
public class LivingEntity extends Entity {
    public float yBodyRot;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
