/*
 * How far a reported box may lie from its entity: the set's own reach, or the entity box's.
 */
package mod.azure.azurelib.common.hitbox;

import static mod.azure.azurelib.common.hitbox.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AzHitboxSetTest {

    @Test
    void maxReachIsExplicitOrTheFarthestCornerOfTheEntityBox() {
        Target target = target(level(false), twoBoxes().build());
        target.setPos(5, 64, 5);
        // From the feet of a 0.6 by 1.8 box: sqrt(0.3² + 1.8² + 0.3²).
        assertEquals(Math.sqrt(3.42), target.getHitboxSet().resolveMaxReach(target), 1e-6);
        assertEquals(3.0, twoBoxes().maxReach(3).build().resolveMaxReach(target));
    }
}
