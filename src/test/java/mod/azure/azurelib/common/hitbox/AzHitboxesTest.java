/*
 * The entry point's shared queries: the raycast's choice among boxes, and the overhang that lets
 * an entity be found by its hitboxes alone.
 */
package mod.azure.azurelib.common.hitbox;

import static mod.azure.azurelib.common.hitbox.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class AzHitboxesTest {

    @Test
    void raycastTakesTheNearerBoxUntilThePoseLapses() {
        Level level = level(false);
        Target target = target(level, twoBoxes().build());
        pose(target);
        // Up from the feet: the body (index 0) lies before the head.
        Vec3 from = new Vec3(0, 0, 0);
        Vec3 to = new Vec3(0, 3, 0);
        AzHitboxHit hit = AzHitboxes.raycast(target, from, to, 0, false).orElseThrow();
        assertEquals(0, hit.index());
        assertEquals(0.55, hit.location().y, 1e-6);
        level.setGameTime(200);
        assertTrue(AzHitboxes.raycast(target, from, to, 0, false).isEmpty());
    }

    @Test
    void overhangingHitboxFindsItsEntity() {
        Level level = level(false);
        Target target = target(level, twoBoxes().build());
        AzHitboxState state = AzHitboxes.getOrCreateState(target);
        // A tail from z = 3.0 to 3.5, 3.2 past the entity box and farther than any other test's.
        AzHitboxClientAccess.setBox(state, 0, 0, 0.5f, 3.25f, 0.25f, 0.25f, 0.25f, 0, 0, 0, 1);
        AzHitboxClientAccess.commit(state, target, 100, 0);
        assertTrue(AzHitboxes.maxOverhang() >= 3.2 - 1e-6);
        AABB nearTail = new AABB(-0.1, 0.4, 3.4, 0.1, 0.6, 3.45);
        assertTrue(AzHitboxCollision.findCandidates(nearTail, a -> level.getEntities(null, a)).contains(target));
    }
}
