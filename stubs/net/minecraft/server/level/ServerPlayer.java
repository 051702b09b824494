/*
 * Stand-in for Minecraft's ServerPlayer, which the host supplies: the server's copy of a
 * connected player.
 */
package net.minecraft.server.level;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A player on the server. */
public class ServerPlayer extends Player {

    public ServerPlayer(EntityType<?> type, Level level) {
        super(type, level);
    }
}
