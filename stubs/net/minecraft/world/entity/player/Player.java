/*
 * Stand-in for Minecraft's Player, which the host supplies: a living entity with an interaction
 * range.
 */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A player. */
public class Player extends LivingEntity {

    public Player(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** How far, in blocks, the player reaches entities. */
    public double entityInteractionRange() {
        return 3.0;
    }
}
