/*
 * A client's report of one entity's hitbox poses. AzHitboxSync.buildReport packs it on the
 * client; the host's network carries it to the server, where handle finds the entity by id in the
 * sender's level and hands the fields to AzHitboxSync.acceptReport, which validates them.
 */
package mod.azure.azurelib.common.network.packet;

import mod.azure.azurelib.common.hitbox.AzHitboxSync;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * A pose report from a client.
 *
 * @param entityId     the reported entity's id
 * @param referenceYaw the body yaw the local poses were computed at
 * @param active       which hitboxes are active, one flag per hitbox
 * @param data         the local poses of the active hitboxes, ten floats each, in index order
 */
public record AzHitboxPosePacket(int entityId, float referenceYaw, boolean[] active, float[] data) {

    /**
     * Hands the report to the server's hitbox sync; an id that names no entity is ignored.
     *
     * @param sender the player whose client sent the report
     */
    public void handle(ServerPlayer sender) {
        Entity entity = sender.level().getEntity(entityId);
        if (entity != null) {
            AzHitboxSync.acceptReport(sender, entity, referenceYaw, active, data);
        }
    }
}
