/*
 * A small world for the tests, built from the stand-ins: levels at tick 100, a target that holds
 * a body hitbox (index 0) and a head hitbox worth double (index 1), players, the client's pose
 * writes, and Minecraft's projectile search calling the collision hooks as the example does.
 */
package mod.azure.azurelib.common.hitbox;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

final class TestWorld {

    /** 0.6 wide, 1.8 tall, tracked 4 chunks (64 blocks) away. */
    static final EntityType<Target> TARGET = new EntityType<>(0.6f, 1.8f, 4);
    static final EntityType<ServerPlayer> PLAYER = new EntityType<>(0.6f, 1.8f, 32);
    static final EntityType<Entity> ARROW = new EntityType<>(0.5f, 0.5f, 4);

    static final class Target extends LivingEntity implements AzHitboxHolder {
        private final AzHitboxSet set;

        Target(Level level, AzHitboxSet set) {
            super(TARGET, level);
            this.set = set;
        }

        @Override
        public AzHitboxSet getHitboxSet() {
            return set;
        }
    }

    private TestWorld() {
        throw new UnsupportedOperationException();
    }

    static Level level(boolean client) {
        Level level = new Level(client);
        level.setGameTime(100);
        return level;
    }

    static AzHitboxSet.Builder twoBoxes() {
        return AzHitboxSet.builder()
                .add(AzHitbox.builder("body").size(8).build())
                .add(AzHitbox.builder("head").size(5).damageMultiplier(2f).tag("head").build());
    }

    static Target target(Level level, AzHitboxSet set) {
        Target target = new Target(level, set);
        level.addFreshEntity(target);
        return target;
    }

    /** A player standing at (x, 0, 0), its eyes at 1.53, looking along +x. */
    static ServerPlayer player(Level level, double x) {
        ServerPlayer player = new ServerPlayer(PLAYER, level);
        player.setPos(x, 0, 0);
        player.setYRot(-90);
        level.addFreshEntity(player);
        return player;
    }

    /**
     * Poses the body as a cube of half extent 0.25 at (0, 0.8, 0) and the head as one of 0.15 at
     * (0, 1.6, 0), both inside the entity box, and commits at the level's time.
     */
    static AzHitboxState pose(Entity entity) {
        AzHitboxState state = AzHitboxes.getOrCreateState(entity);
        AzHitboxClientAccess.setBox(state, 0, 0, 0.8f, 0, 0.25f, 0.25f, 0.25f, 0, 0, 0, 1);
        AzHitboxClientAccess.setBox(state, 1, 0, 1.6f, 0, 0.15f, 0.15f, 0.15f, 0, 0, 0, 1);
        AzHitboxClientAccess.commit(state, entity, entity.level().getGameTime(), AzHitboxes.bodyYaw(entity));
        return state;
    }

    /** Shoots along +x at the head's height, across the target at the origin. */
    static @Nullable EntityHitResult shootHead(Entity projectile) {
        return shoot(projectile, new Vec3(-2, 1.6, 0), new Vec3(2, 1.6, 0));
    }

    /** Minecraft's entity-hit search for a projectile, boxes grown by 0.3, through the hooks. */
    static @Nullable EntityHitResult shoot(Entity projectile, Vec3 from, Vec3 to) {
        AzHitboxCollision.begin();
        EntityHitResult nearest = null;
        AABB area = new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(1.0);
        for (Entity candidate : AzHitboxCollision.findCandidates(area, a -> projectile.level().getEntities(projectile, a))) {
            AABB box = AzHitboxCollision.captureCandidate(candidate, candidate.getBoundingBox().inflate(0.3));
            Optional<Vec3> point = AzHitboxCollision.clip(box, from, to, () -> box.clip(from, to));
            if (point.isPresent() && (nearest == null
                    || from.distanceToSqr(point.get()) < from.distanceToSqr(nearest.getLocation()))) {
                nearest = new EntityHitResult(candidate, point.get());
            }
        }
        return AzHitboxCollision.finishProjectileQuery(nearest, projectile);
    }
}
