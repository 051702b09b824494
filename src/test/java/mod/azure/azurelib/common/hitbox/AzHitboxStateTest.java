/*
 * The pose state's rules: how long a pose stays live, and how a turn of the body turns the boxes.
 */
package mod.azure.azurelib.common.hitbox;

import static mod.azure.azurelib.common.hitbox.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class AzHitboxStateTest {

    @Test
    void liveThroughTheTimeoutTickAndLapsedOneTickLater() {
        AzHitboxState state = pose(target(level(false), twoBoxes().poseTimeoutTicks(10).build()));
        assertTrue(state.isLive(110));
        assertFalse(state.isLive(111));
    }

    @Test
    void bodyTurnTurnsTheBoxesThemselves() {
        Target target = target(level(false), twoBoxes().build());
        AzHitboxState state = AzHitboxes.getOrCreateState(target);
        // A rod 2 long along local x, at the entity's origin.
        AzHitboxClientAccess.setBox(state, 0, 0, 0, 0, 1, 0.1f, 0.1f, 0, 0, 0, 1);
        AzHitboxClientAccess.commit(state, target, 100, 0);
        target.yBodyRot = 90;
        AABB rod = state.worldBoxes(target)[0].bounds();
        assertEquals(0.2, rod.getXsize(), 1e-6);
        assertEquals(2.0, rod.maxZ - rod.minZ, 1e-6);
    }
}
