/*
 * One test a job of the hitbox package, run through the real classes joined as the example joins
 * them: a target posed by the client, moved and turned, struck by an arrow and a punch, and its
 * pose carried to the server.
 */
package mod.azure.azurelib.common.hitbox;

import static mod.azure.azurelib.common.hitbox.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class HitboxJobsTest {

    @Test
    void definedSetReachesTheStateThroughTheHolder() {
        Level level = level(false);
        AzHitboxSet set = twoBoxes().build();
        // The state takes its set from the holder's getHitboxSet, one slot per hitbox.
        AzHitboxState state = AzHitboxes.getOrCreateState(target(level, set));
        assertSame(set, state.set());
        assertEquals(2, state.size());
        // An arrow is a plain Entity, not an AzHitboxHolder, so it gets no state.
        assertNull(AzHitboxes.getOrCreateState(new Entity(ARROW, level)));
    }

    @Test
    void clientPoseLandsInTheState() {
        Target target = target(level(true), twoBoxes().build());
        AzHitboxState state = AzHitboxes.getOrCreateState(target);
        UUID model = UUID.randomUUID();
        // Asking twice for the same model id hands back the same cache array.
        float[][] cache = AzHitboxClientAccess.fitCache(state, model);
        assertSame(cache, AzHitboxClientAccess.fitCache(state, model));
        // Box 0 gets centre (1, 2, 3), half extents (4, 5, 6) and the identity rotation; box 1 is
        // cleared.
        AzHitboxClientAccess.setBox(state, 0, 1, 2, 3, 4, 5, 6, 0, 0, 0, 1);
        AzHitboxClientAccess.setInactive(state, 1);
        // Writes count for nothing until commit, which stamps tick 100 and yaw 0 and makes the
        // pose live.
        assertFalse(state.isLive(100));
        AzHitboxClientAccess.commit(state, target, 100, 0);
        // Slot 4 is the second half extent, 5.
        assertEquals(5f, AzHitboxClientAccess.localData(state, 0, 4));
        assertTrue(state.isLive(100));
        // An inactive box has no world box.
        assertNull(state.worldBoxes(target)[1]);
    }

    @Test
    void worldBoxesFollowTheEntityUntilThePoseLapses() {
        Level level = level(false);
        Target target = target(level, twoBoxes().build());
        AzHitboxState state = AzHitboxes.getOrCreateState(target);
        // Box 0 is a cube of half extent 0.1, one block out on local x, committed at yaw 0.
        AzHitboxClientAccess.setBox(state, 0, 1, 0, 0, 0.1f, 0.1f, 0.1f, 0, 0, 0, 1);
        AzHitboxClientAccess.commit(state, target, 100, 0);
        // Moved to (10, 64, 10) and turned from yaw 0 to 90: the entity's left, local +x, now
        // points along +z.
        target.setPos(10, 64, 10);
        // Only the body yaw is turned; getYRot stays 0.
        target.yBodyRot = 90;
        AzOrientedBox box = state.worldBoxes(target)[0];
        assertEquals(10, box.cx(), 1e-6);
        assertEquals(11, box.cz(), 1e-6);
        // A second query with nothing changed returns the same box object.
        assertSame(box, state.worldBoxes(target)[0]);
        // The bounds reach the centre's 11 plus the 0.1 half extent.
        assertEquals(11.1, state.worldBounds(target).maxZ, 1e-6);
        // Tick 121, 21 ticks after the commit at 100, is past the pose's lifetime.
        level.setGameTime(121);
        assertFalse(state.isLive(level.getGameTime()));
    }

    @Test
    void projectileQueryHitsTheHitboxInsteadOfTheEntityBox() {
        Level level = level(false);
        Target target = target(level, twoBoxes().build());
        pose(target);
        // The arrow is never added to the level, and the search leaves out the projectile in any
        // case.
        Entity arrow = new Entity(ARROW, level);
        // The head, grown by the query's 0.3, is entered at x = -0.45; the entity box at -0.6.
        EntityHitResult hit = shootHead(arrow);
        assertSame(target, hit.getEntity());
        assertEquals(-0.45, hit.getLocation().x, 1e-6);
        // Low in the entity box, below every hitbox.
        assertNull(shoot(arrow, new Vec3(-2, 0.2, 0), new Vec3(2, 0.2, 0)));
    }

    @Test
    void projectileDamageIsScaledByTheStruckHitbox() {
        Level level = level(false);
        Target target = target(level, twoBoxes().build());
        pose(target);
        Entity arrow = new Entity(ARROW, level);
        // The head hit is recorded against the target for its next hurt.
        shootHead(arrow);
        // The first hurt after the shot doubles 4 to 8 by the head's multiplier. The second gets a
        // plain 4, so a record serves one hurt only.
        assertEquals(8f, AzHitboxDamageTracker.applyHurt(target, new DamageSource(arrow, null), 4f));
        assertEquals(4f, AzHitboxDamageTracker.applyHurt(target, new DamageSource(arrow, null), 4f));
    }

    @Test
    void meleeClaimScalesTheDamage() {
        Level level = level(false);
        Target target = target(level, twoBoxes().build());
        pose(target);
        // The player stands 2 blocks off, inside its reach of 3.
        ServerPlayer player = player(level, -2);
        // Claims index 1, the head, so the next hurt from this player doubles 5 to 10.
        AzHitboxDamageTracker.claimMelee(player, target, 1);
        assertEquals(10f, AzHitboxDamageTracker.applyHurt(target, new DamageSource(player, player), 5f));
    }

    @Test
    void clientReportMakesTheServerPoseLive() {
        Level server = level(false);
        Target target = target(server, twoBoxes().build());
        // The client copy takes the server target's id, which lets the report find the server
        // entity.
        Target copy = target(level(true), twoBoxes().build());
        copy.setId(target.getId());
        AzHitboxState local = pose(copy);
        // At tick 100 the fresh client state is due a report.
        assertTrue(AzHitboxSync.shouldReport(local, 100));
        AzHitboxPosePacket packet = AzHitboxSync.buildReport(copy, local);
        // The sender stands 5 blocks off on the server, inside the target's 64-block tracking
        // range.
        packet.handle(player(server, -5));
        AzHitboxState state = AzHitboxes.getLiveState(target);
        // Each float of the head box must arrive on the server unchanged.
        for (int c = 0; c < AzHitboxState.FLOATS_PER_BOX; c++) {
            assertEquals(local.localData(1, c), state.localData(1, c));
        }
    }
}
