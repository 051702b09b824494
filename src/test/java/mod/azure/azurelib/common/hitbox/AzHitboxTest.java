/*
 * The hitbox builder's rules: sizes must be non-negative numbers, and a built box keeps its tags.
 */
package mod.azure.azurelib.common.hitbox;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AzHitboxTest {

    @Test
    void sizeRejectsNegativeAndNaN() {
        assertThrows(IllegalArgumentException.class, () -> AzHitbox.builder("arm").size(2, -1, 4));
        assertThrows(IllegalArgumentException.class, () -> AzHitbox.builder("arm").size(Float.NaN));
    }

    @Test
    void tagsAddedAfterBuildDoNotReachTheBox() {
        AzHitbox.Builder builder = AzHitbox.builder("head").tag("weak");
        AzHitbox head = builder.build();
        builder.tag("armoured");
        assertTrue(head.hasTag("weak"));
        assertFalse(head.hasTag("armoured"));
    }
}
