/*
 * Stand-in for Minecraft's EntityType, which the host supplies: the size of an entity kind's box
 * and how far, in chunks, clients track it.
 */
package net.minecraft.world.entity;

/** An entity kind. */
public class EntityType<T extends Entity> {
    private final float width;
    private final float height;
    private final int clientTrackingRange;

    public EntityType(float width, float height, int clientTrackingRange) {
        this.width = width;
        this.height = height;
        this.clientTrackingRange = clientTrackingRange;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }
}
