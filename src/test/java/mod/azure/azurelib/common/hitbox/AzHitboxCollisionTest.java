/*
 * The collision hooks' rules: the entity box counts only when the set keeps it, the nearer surface
 * wins when it does, and a candidate's stale hit never redirects the result.
 */
package mod.azure.azurelib.common.hitbox;

import static mod.azure.azurelib.common.hitbox.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AzHitboxCollisionTest {

    /** Low in the entity box, below every hitbox. */
    private static final Vec3 LOW = new Vec3(0, 0.2, 0);

    @Test
    void entityBoxPointHitsOnlyWhenTheSetKeepsTheBox() {
        Level level = level(false);
        assertFalse(containsLow(target(level, twoBoxes().build())));
        assertTrue(containsLow(target(level, twoBoxes().keepEntityBox().build())));
    }

    private static boolean containsLow(Target target) {
        pose(target);
        AABB box = AzHitboxCollision.captureCandidate(target, target.getBoundingBox());
        return AzHitboxCollision.contains(box, LOW, () -> box.contains(LOW));
    }

    @Test
    void keptEntityBoxWinsWhenItsSurfaceIsNearer() {
        Level level = level(false);
        pose(target(level, twoBoxes().keepEntityBox().build()));
        // At body height the grown entity box starts at x = -0.6, the grown body at -0.55.
        EntityHitResult hit = shoot(new Entity(ARROW, level), new Vec3(-2, 0.8, 0), new Vec3(2, 0.8, 0));
        assertEquals(-0.6, hit.getLocation().x, 1e-6);
    }

    @Test
    void staleHitOfACandidateIsDropped() {
        Level level = level(false);
        Target target = target(level, twoBoxes().build());
        pose(target);
        AzHitboxCollision.begin();
        AABB box = AzHitboxCollision.captureCandidate(target, target.getBoundingBox());
        assertTrue(AzHitboxCollision.clip(box, new Vec3(-2, 1.6, 0), new Vec3(2, 1.6, 0), Optional::empty).isPresent());
        assertTrue(AzHitboxCollision.clip(box, new Vec3(-2, 0.2, 0), LOW, Optional::empty).isEmpty());
        EntityHitResult vanilla = new EntityHitResult(target, LOW);
        assertSame(vanilla, AzHitboxCollision.finishProjectileQuery(vanilla, new Entity(ARROW, level)));
    }
}
