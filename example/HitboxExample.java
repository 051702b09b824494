/*
 * Does the host's and the library caller's part, with the Minecraft stand-ins from stubs/, and
 * runs every hitbox job once, printing a line a step. A golem of two hitboxes, a body and a head
 * worth double damage that juts out of its entity box, stands on the server and in a client
 * copy. The client writes the poses as the bone renderer would and reports them; the server then
 * takes an arrow and a punch from a player, both resolved to the head.
 */

import java.util.Optional;
import java.util.UUID;

import mod.azure.azurelib.common.hitbox.AzHitbox;
import mod.azure.azurelib.common.hitbox.AzHitboxClientAccess;
import mod.azure.azurelib.common.hitbox.AzHitboxCollision;
import mod.azure.azurelib.common.hitbox.AzHitboxDamageTracker;
import mod.azure.azurelib.common.hitbox.AzHitboxHit;
import mod.azure.azurelib.common.hitbox.AzHitboxHolder;
import mod.azure.azurelib.common.hitbox.AzHitboxSet;
import mod.azure.azurelib.common.hitbox.AzHitboxState;
import mod.azure.azurelib.common.hitbox.AzHitboxSync;
import mod.azure.azurelib.common.hitbox.AzHitboxes;
import mod.azure.azurelib.common.hitbox.AzOrientedBox;
import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Runs the hitbox jobs end to end. */
public final class HitboxExample {

    private static final EntityType<Golem> GOLEM = new EntityType<>(0.75f, 2.0f, 10);
    private static final EntityType<ServerPlayer> PLAYER = new EntityType<>(0.6f, 1.8f, 32);
    private static final EntityType<Entity> ARROW = new EntityType<>(0.5f, 0.5f, 4);
    private static final UUID MODEL = UUID.randomUUID();

    /** The golem's hitboxes, in pixels: the head sits 28 up and 6 forward. */
    private static final AzHitboxSet GOLEM_HITBOXES = AzHitboxSet.builder()
            .add(AzHitbox.builder("body").size(12, 16, 8).offset(0, 16, 0).build())
            .add(AzHitbox.builder("head").size(8).offset(0, 28, 6).damageMultiplier(2f).tag("weak_spot").build())
            .build();

    /** The mod's entity: a holder that announces which hitbox took damage. */
    static final class Golem extends LivingEntity implements AzHitboxHolder {
        Golem(Level level) {
            super(GOLEM, level);
        }

        @Override
        public AzHitboxSet getHitboxSet() {
            return GOLEM_HITBOXES;
        }

        @Override
        public float onHitboxHit(AzHitboxHit hit, DamageSource source, float amount) {
            System.out.println("  struck hitbox " + hit.hitbox().name() + " tags " + hit.hitbox().tags());
            return AzHitboxHolder.super.onHitboxHit(hit, source, amount);
        }
    }

    private HitboxExample() {
        throw new UnsupportedOperationException();
    }

    public static void main(String[] args) {
        // 1. Set-up: both sides at tick 100, both golem copies at the origin, the player 3 blocks
        // along -x looking back at them along +x (yaw -90).
        Level server = new Level(false);
        Level client = new Level(true);
        server.setGameTime(100);
        client.setGameTime(100);
        Golem golem = new Golem(server);
        Golem golemCopy = new Golem(client);
        golemCopy.setId(golem.getId());
        golem.setPos(0, 64, 0);
        golemCopy.setPos(0, 64, 0);
        ServerPlayer player = new ServerPlayer(PLAYER, server);
        player.setPos(-3, 64, 0);
        player.setYRot(-90);
        server.addFreshEntity(golem);
        server.addFreshEntity(player);
        client.addFreshEntity(golemCopy);
        System.out.println("1. golem " + golem.getId() + " with " + GOLEM_HITBOXES.size() + " hitboxes");

        // 2. Client poses, written at body yaw 0 as the renderer would; then the golem turns to face
        // -x (yaw 90), which moves the head from +z to -x.
        AzHitboxState local = AzHitboxes.getOrCreateState(golemCopy);
        float[][] fits = AzHitboxClientAccess.fitCache(local, MODEL);
        for (int i = 0; i < GOLEM_HITBOXES.size(); i++) {
            AzHitbox box = GOLEM_HITBOXES.get(i);
            if (fits[i] == null) {
                fits[i] = new float[] {box.sizeX() / 32f, box.sizeY() / 32f, box.sizeZ() / 32f};
            }
            AzHitboxClientAccess.setBox(local, i, box.offsetX() / 16f, box.offsetY() / 16f, box.offsetZ() / 16f,
                    fits[i][0], fits[i][1], fits[i][2], 0, 0, 0, 1);
        }
        AzHitboxClientAccess.commit(local, golemCopy, client.getGameTime(), golemCopy.yBodyRot);
        golem.yBodyRot = 90;
        golemCopy.yBodyRot = 90;
        for (AzOrientedBox box : local.worldBoxes(golemCopy)) {
            System.out.printf("2. client box at (%.3f, %.3f, %.3f)%n", box.cx(), box.cy(), box.cz());
        }

        // 3. Pose sync: the client reports, the server handles the packet for the player.
        if (AzHitboxSync.shouldReport(local, client.getGameTime())) {
            AzHitboxPosePacket packet = AzHitboxSync.buildReport(golemCopy, local);
            packet.handle(player);
        }
        System.out.println("3. server pose live: " + (AzHitboxes.getLiveState(golem) != null));

        // 4. An arrow flies along +x at head height, through Minecraft's entity-hit search.
        Entity arrow = new Entity(ARROW, server);
        Vec3 from = new Vec3(-2, 65.75, 0);
        Vec3 to = from.add(new Vec3(6, 0, 0));
        AzHitboxCollision.begin();
        EntityHitResult nearest = null;
        double nearestSqr = Double.MAX_VALUE;
        AABB area = new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(1.0);
        for (Entity candidate : AzHitboxCollision.findCandidates(area, a -> server.getEntities(arrow, a))) {
            AABB box = AzHitboxCollision.captureCandidate(candidate, candidate.getBoundingBox().inflate(0.3));
            Optional<Vec3> point = AzHitboxCollision.clip(box, from, to, () -> box.clip(from, to));
            if (point.isPresent() && from.distanceToSqr(point.get()) < nearestSqr) {
                nearestSqr = from.distanceToSqr(point.get());
                nearest = new EntityHitResult(candidate, point.get());
            }
        }
        EntityHitResult result = AzHitboxCollision.finishProjectileQuery(nearest, arrow);
        System.out.println("4. arrow hit entity " + result.getEntity().getId() + " at " + result.getLocation());

        // 5. The arrow's damage lands in the same tick.
        float arrowDamage = AzHitboxDamageTracker.applyHurt(golem, new DamageSource(arrow, player), 4f);
        System.out.println("5. arrow damage 4.0 -> " + arrowDamage);

        // 6. Melee: the client finds the hitbox the player looks at, the server checks the claim.
        Vec3 eye = player.getEyePosition();
        Vec3 reach = eye.add(player.getViewVector(1f).scale(player.entityInteractionRange()));
        int index = AzHitboxes.raycast(golemCopy, eye, reach, 0, true).map(AzHitboxHit::index).orElse(0);
        AzHitboxDamageTracker.claimMelee(player, golem, index);
        float punch = AzHitboxDamageTracker.applyHurt(golem, new DamageSource(player, player), 5f);
        System.out.println("6. melee on index " + index + ": damage 5.0 -> " + punch);
    }
}
