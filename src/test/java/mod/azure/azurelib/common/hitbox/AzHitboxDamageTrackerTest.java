/*
 * The damage tracker's rules: how long a projectile claim lasts, whose damage it serves, and when
 * a melee report is refused or falls back to the entity box.
 */
package mod.azure.azurelib.common.hitbox;

import static mod.azure.azurelib.common.hitbox.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class AzHitboxDamageTrackerTest {

    @Test
    void projectileClaimResolvesOneTickLaterButNotTwo() {
        // The pose timeout of 100 ticks keeps the pose live across the test, so only the claim's
        // age decides each result.
        Level level = level(false);
        Target target = target(level, twoBoxes().poseTimeoutTicks(100).build());
        pose(target);
        Entity arrow = new Entity(ARROW, level);
        shootHead(arrow);
        // One tick after the shot, the claim still applies: the expected 8 is the head's doubled
        // 4.
        level.setGameTime(101);
        assertEquals(8f, AzHitboxDamageTracker.applyHurt(target, new DamageSource(arrow, null), 4f));
        // A fresh claim, then damage two ticks later: the expected 4 is the plain amount, so the
        // claim has lapsed.
        shootHead(arrow);
        level.setGameTime(103);
        assertEquals(4f, AzHitboxDamageTracker.applyHurt(target, new DamageSource(arrow, null), 4f));
    }

    @Test
    void claimForAnotherTargetStaysForItsOwn() {
        Level level = level(false);
        Target struck = target(level, twoBoxes().build());
        pose(struck);
        Target other = target(level, twoBoxes().build());
        // Placing the second target 20 blocks away keeps the arrow's shot on the first target
        // only.
        other.setPos(20, 0, 0);
        Entity arrow = new Entity(ARROW, level);
        shootHead(arrow);
        // Damage to the other target leaves the claim in place, so the struck target still gets 8
        // afterwards.
        assertEquals(4f, AzHitboxDamageTracker.applyHurt(other, new DamageSource(arrow, null), 4f));
        assertEquals(8f, AzHitboxDamageTracker.applyHurt(struck, new DamageSource(arrow, null), 4f));
    }

    @Test
    void meleeReportOutOfReachIsRefused() {
        Level level = level(false);
        Target target = target(level, twoBoxes().build());
        pose(target);
        ServerPlayer player = player(level, -10);
        // The claim on index 1 is refused, so the punch stays at its plain 5.
        AzHitboxDamageTracker.claimMelee(player, target, 1);
        assertEquals(5f, AzHitboxDamageTracker.applyHurt(target, new DamageSource(player, player), 5f));
    }

    @Test
    void meleeWithoutLivePoseFallsBackToTheEntityBox() {
        Level level = level(false);
        // The test never calls pose, so the target has no live state; the expected 10 comes from
        // the entity-box fallback.
        Target target = target(level, twoBoxes().build());
        ServerPlayer player = player(level, -2);
        AzHitboxDamageTracker.claimMelee(player, target, 1);
        assertEquals(10f, AzHitboxDamageTracker.applyHurt(target, new DamageSource(player, player), 5f));
    }
}
