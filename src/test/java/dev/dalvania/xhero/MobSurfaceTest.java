/*
 * Tests painting a mob onto a surface with X and what follows from it. A press aimed at a mob
 * flags it, freezes it, turns its gravity off and moves it onto the face behind it, while the
 * client registry records the face's normal, the owner, the position before the move and an up
 * vector. Later presses release the mob, fail with an action-bar message, wake its mobs when the
 * owner snaps onto a surface, or freeze them again when the owner leaves, raising the state's
 * revision by one. Other tests check the batch a joining player receives, an awake mob's return to
 * its last supported face, and how targeting and damage behave between surface and non-surface
 * entities.
 */
package dev.dalvania.xhero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.dalvania.xhero.client.ClientMobSurfaceRegistry;
import dev.dalvania.xhero.client.ClientMobSurfaceState;
import dev.dalvania.xhero.network.MobSurfaceBatchPayload;
import dev.dalvania.xhero.surface.SurfaceMob;

import java.util.List;

import net.minecraft.RemoteClient;
import net.minecraft.class_11684;
import net.minecraft.class_1308;
import net.minecraft.class_243;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

import org.junit.jupiter.api.Test;

class MobSurfaceTest extends GameHarness {
    /**
     * The wall's face is at z = -2, so z = -1.985 sits 0.015 in front of it; y = 0.9 is half of
     * the 1.8 height used for these mobs.
     */
    private static final class_243 WALL_CONTACT = new class_243(0.5D, 0.9D, -1.985D);

    /** A mob between the player and the wall, painted onto the wall with X. */
    private class_1308 paintMob() {
        // Player 3 blocks south of the mob, both facing the wall, so the crosshair meets the mob
        // with the wall behind it.
        buildWall();
        place(0.5D, 0.0D, 3.5D, 180.0F, 0.0F);
        class_1308 mob = world.spawn(new class_1308(world, 0.6F, 1.8F, false), 0.5D, 0.0D, 0.5D);
        tick(1);
        press(KEY_X);
        return mob;
    }

    /** Snaps the owner onto the floor in front of it; its painted mobs wake. */
    private void ownerSnapsOntoFloor() {
        // Turns the view down so the crosshair falls on the floor before the snap.
        client.moveMouse(0.0D, 400.0D);
        tick(1);
        press(KEY_X);
    }

    /**
     * The cast fails unless the mob implements SurfaceMob.
     */
    private static boolean flagged(class_1308 mob) {
        return ((SurfaceMob) mob).xhero$isSurfaceMob();
    }

    private static boolean frozen(class_1308 mob) {
        return ((SurfaceMob) mob).xhero$isSurfaceFrozen();
    }

    @Test
    void xOnAMobPaintsItOntoTheFaceBehindIt() {
        class_1308 mob = paintMob();

        // The server mob is flagged, frozen and free of gravity.
        assertTrue(flagged(mob) && frozen(mob) && mob.hasNoGravity());
        assertVector(WALL_CONTACT, mob.method_73189());
        ClientMobSurfaceState state = ClientMobSurfaceRegistry.get(mob.method_5667());
        assertEquals(class_2350.field_11035, state.normalDirection());
        assertEquals(serverPlayer().method_5667(), state.ownerId());
        assertFalse(state.awake());
        // The registry keeps the position from before the snap, while the mob itself now stands at
        // WALL_CONTACT.
        assertVector(new class_243(0.5D, 0.0D, 0.5D), state.snapshotPosition());
        assertVector(new class_243(0.0D, 1.0D, 0.0D), state.up());
        // The client's copy, found by network id, is flagged as well.
        assertTrue(flagged((class_1308) client.field_1687.method_8469(mob.method_5628())));

        class_11684 dispatcher = client.field_1773.method_72911();
        int before = dispatcher.drawn().size();
        client.renderFrame();
        List<class_11684.Drawn> mobDraws = dispatcher.drawn().subList(before, dispatcher.drawn().size()).stream()
                .filter(drawn -> mob.method_5667().equals(drawn.model().state().entityUuid)).toList();
        assertFalse(mobDraws.isEmpty());
        // The mob is drawn, but none of its models go to the main target.
        assertTrue(mobDraws.stream().noneMatch(drawn -> drawn.target() == client.method_1522().method_71639()));
    }

    @Test
    void xOnItsOwnPaintedMobReleasesIt() {
        class_1308 mob = paintMob();
        // Turning the view puts the painted mob back under the crosshair.
        client.moveMouse(0.0D, 60.0D);
        tick(1);

        press(KEY_X);

        assertNull(ClientMobSurfaceRegistry.get(mob.method_5667()));
        assertFalse(flagged(mob) || frozen(mob) || mob.hasNoGravity());
        // Release puts the mob back at its position from before the snap, with flag, freeze and
        // no-gravity all cleared.
        assertVector(new class_243(0.5D, 0.0D, 0.5D), mob.method_73189());
        assertFalse(flagged((class_1308) client.field_1687.method_8469(mob.method_5628())));
    }

    @Test
    void noFaceBehindTheMobUsesUpThePressAndChangesNothing() {
        // No wall is built, so nothing lies behind the mob.
        place(0.5D, 0.0D, 3.5D, 180.0F, 0.0F);
        class_1308 mob = world.spawn(new class_1308(world, 0.6F, 1.8F, false), 0.5D, 0.0D, 0.5D);
        tick(1);

        press(KEY_X);

        assertEquals("No surface to snap onto here", client.actionBar());
        assertFalse(flagged(mob));
        assertNull(ClientMobSurfaceRegistry.get(mob.method_5667()));
        // The failed press leaves no surface state for the player either.
        assertNull(serverState());
    }

    @Test
    void aJoiningPlayerReceivesEveryMobState() {
        class_1308 mob = paintMob();

        RemoteClient other = client.joinOtherPlayer(4.5D, 0.0D, 4.5D);
        tick(1);

        // The joining client's received payloads must include a batch with this mob's state marked
        // active.
        assertTrue(other.received().stream().anyMatch(payload -> payload instanceof MobSurfaceBatchPayload batch
                && batch.states().stream().anyMatch(state -> state.mobId().equals(mob.method_5667()) && state.active())));
    }

    @Test
    void theOwnersMobsWakeOnASurfaceAndFreezeWhenItLeaves() {
        class_1308 mob = paintMob();
        ownerSnapsOntoFloor();
        tick(1);

        ClientMobSurfaceState state = ClientMobSurfaceRegistry.get(mob.method_5667());
        assertTrue(state.awake());
        assertFalse(frozen(mob));
        // Revision is read while awake so the freeze can be seen to raise it by exactly one.
        long revision = state.revision();

        // A frame is rendered first so the pass list only gains what the leaving press renders.
        client.renderFrame();
        List<RenderPass> passes = RenderSystem.getDevice().passes();
        int before = passes.size();
        press(KEY_X);

        assertNull(serverState());
        assertFalse(state.awake());
        assertTrue(frozen(mob));
        assertEquals(revision + 1, state.revision());
        // Freezing makes a new projector depth capture during the press.
        assertTrue(passes.subList(before, passes.size()).stream().anyMatch(pass -> pass.label().equals("X Hero projector depth")));
    }

    @Test
    void anAwakeMobPushedOffItsSupportReturnsToItsLastSupportedFace() {
        // A wall only 3 blocks wide, x from -1 to 1, so a push can carry the mob past its edge at
        // x = 2.
        world.fill(-1, 0, -3, 1, 3, -3, class_2680.STONE);
        place(0.5D, 0.0D, 3.5D, 180.0F, 0.0F);
        class_1308 mob = world.spawn(new class_1308(world, 0.6F, 1.8F, false), 0.5D, 0.0D, 0.5D);
        tick(1);
        press(KEY_X);
        ownerSnapsOntoFloor();
        tick(1);
        long revision = ClientMobSurfaceRegistry.get(mob.method_5667()).revision();

        // Velocity 1.5 east carries the mob beyond x = 2.3 within three ticks.
        mob.method_18799(new class_243(1.5D, 0.0D, 0.0D));
        tick(3);
        assertTrue(mob.method_73189().field_1352 > 2.3D, "pushed past the wall's edge");
        // 25 more ticks give it time to return.
        tick(25);

        ClientMobSurfaceState state = ClientMobSurfaceRegistry.get(mob.method_5667());
        // One return raises the revision by one and keeps the south-facing normal, with the mob
        // back on the wall, within 0.02 of z = -2.
        assertEquals(revision + 1, state.revision());
        assertEquals(class_2350.field_11035, state.normalDirection());
        assertTrue(mob.method_73189().field_1352 < 2.3D);
        assertEquals(-2.0D, mob.method_73189().field_1350, 0.02D);
    }

    @Test
    void aMobTargetingThePlayerDropsItWhenThePlayerEntersTheSurface() {
        buildWall();
        place(0.5D, 0.0D, 0.5D, 180.0F, 0.0F);
        // The last constructor argument true makes this mob target the player, checked before the
        // snap.
        class_1308 mob = world.spawn(new class_1308(world, 0.6F, 1.8F, true), 6.5D, 0.0D, 6.5D);
        tick(1);
        assertSame(serverPlayer(), mob.method_5968());

        press(KEY_X);
        // Two extra ticks let the mob's targeting update after the snap.
        tick(2);

        assertNull(mob.method_5968());
    }

    @Test
    void aFrozenMobDoesNotMove() {
        class_1308 mob = paintMob();

        // Velocity on a frozen mob moves it nowhere over three ticks.
        mob.method_18799(new class_243(1.0D, 0.0D, 0.0D));
        tick(3);

        assertVector(WALL_CONTACT, mob.method_73189());
    }

    @Test
    void aSurfacePlayerAndAMobOffTheSurfaceDoNotDamageEachOther() {
        // Pitch 60 points the player at the floor, so the press snaps it onto the floor.
        place(0.5D, 0.0D, 3.5D, 180.0F, 60.0F);
        press(KEY_X);
        class_1308 mob = world.spawn(new class_1308(world, 0.6F, 1.95F, true), 0.5D, 0.0D, 1.5D);
        // 30 ticks let the mob act on the player before the attack.
        tick(30);

        client.clickAttack();
        tick(2);

        assertNull(mob.method_5968());
        assertEquals(20.0F, serverPlayer().getHealth());
        // Neither takes damage: both stay at 20 health and the mob holds no target.
        assertEquals(20.0F, mob.getHealth());
    }
}
