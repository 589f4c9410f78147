/*
 * End-to-end tests of the surface mode, each run through GameHarness: the local client presses
 * keys, moves the mouse and ticks, while remote clients send payloads directly. Assertions compare
 * several views of the same player: the server SurfaceState from serverState(), the client
 * ClientSurfaceState from ClientSurfaceRegistry, the entity positions and boxes on both sides, and
 * the SurfaceStatePayload messages other clients receive. The tests are grouped by job: changing
 * the surface, leaving it, moving, looking, the orbit preview, flight and other players. Some
 * checks read the wall clock or sleep, so they depend on elapsed real time as well as on ticks.
 */
package dev.dalvania.xhero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalvania.xhero.client.ClientMobSurfaceRegistry;
import dev.dalvania.xhero.client.ClientSurfaceController;
import dev.dalvania.xhero.client.ClientSurfaceRegistry;
import dev.dalvania.xhero.client.ClientSurfaceState;
import dev.dalvania.xhero.network.SurfaceInputPayload;
import dev.dalvania.xhero.network.SurfaceMovementPayload;
import dev.dalvania.xhero.network.SurfaceStatePayload;
import dev.dalvania.xhero.network.ToggleSurfacePayload;
import dev.dalvania.xhero.server.ServerSurfaceManager;
import dev.dalvania.xhero.surface.SurfacePlayer;
import dev.dalvania.xhero.surface.SurfaceState;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.RemoteClient;
import net.minecraft.class_1308;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_4184;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class PlayerSurfaceJobsTest extends GameHarness {
    /**
     * Raw key codes for client.pressKey and client.releaseKey, used where a key must stay held
     * across ticks; KEY_X and KEY_V come from GameHarness and go through press instead.
     */
    private static final int W = 87;
    private static final int SPACE = 32;
    private static final int SNEAK = 340;
    private static final int SPRINT = 341;

    /**
     * Gives null whenever the local player has no surface, which the leave tests assert.
     */
    private ClientSurfaceState local() {
        return ClientSurfaceRegistry.local();
    }

    /**
     * Places the local player at (x, 0, z) with angles 0 and 90 and presses KEY_X; after this the
     * tests expect a floor contact at y 0.015.
     */
    private void snapOntoFloor(double x, double z) {
        place(x, 0.0D, z, 0.0F, 90.0F);
        press(KEY_X);
    }

    /**
     * The key stays down for exactly the given number of ticks and is released before any later
     * tick, so hold(W, 1) is a single tick of forward input.
     */
    private void hold(int key, int ticks) {
        client.pressKey(key);
        tick(ticks);
        client.releaseKey(key);
    }

    /**
     * Keeps only the SurfaceStatePayload messages, in arrival order, and drops every other payload
     * type; clearing remote.received() first limits the result to later replies.
     */
    private static List<SurfaceStatePayload> states(RemoteClient remote) {
        return remote.received().stream().filter(SurfaceStatePayload.class::isInstance).map(SurfaceStatePayload.class::cast).toList();
    }

    /**
     * Joins a second player at (x, 0, z), sets method_36457 to 90 on its server player, and sends
     * the toggle as that client would. The two ticks let the server handle the toggle and
     * broadcast the state before callers read it.
     */
    private RemoteClient remoteOnFloor(double x, double z) {
        RemoteClient remote = client.joinOtherPlayer(x, 0.0D, z);
        remote.player().method_36457(90.0F);
        remote.send(new ToggleSurfacePayload(true));
        tick(2);
        return remote;
    }

    /** The server takes the client's last prediction; its state then matches the client's. */
    private void assertServerFollows() {
        // Only the server ticks here, so the client's prediction stays where it was while the
        // server applies the last movement it was sent.
        client.server().tick();
        assertVector(local().contactPoint(), serverState().contactPoint());
        assertVector(local().contactPoint(), serverPlayer().method_73189());
    }

    /**
     * Expects a 0.6 by 1.8 box standing on the feet point. For feet (0.5, 1.32, -1.565) that is x
     * 0.2 to 0.8, y 1.32 to 3.12 and z -1.865 to -1.265.
     */
    private static void assertUpright(class_243 feet, class_238 box) {
        assertBox(new class_238(feet.field_1352 - 0.3D, feet.field_1351, feet.field_1350 - 0.3D,
                feet.field_1352 + 0.3D, feet.field_1351 + 1.8D, feet.field_1350 + 0.3D), box);
    }

    // ---- 1. change gravity ----

    @Test
    void xAtAnotherFaceMovesThePlayerOntoIt() {
        // Starts on the wall, then moves only the first mouse axis, by 1200, and presses KEY_X
        // again to snap onto the floor.
        snapOntoWall();
        client.moveMouse(1200.0D, 0.0D);
        tick(1);
        press(KEY_X);

        SurfaceState state = serverState();
        // Each successful snap advances the revision: 1 after the wall, 2 after the floor.
        assertEquals(2L, state.revision());
        assertEquals(class_2350.field_11036, state.normalDirection());
        assertTrue(state.grounded());
        // One expected point for server state, server player and client player, so both sides must
        // agree right after the press without extra ticks.
        class_243 contact = new class_243(0.5D, 0.015D, -0.365D);
        assertVector(contact, state.contactPoint());
        assertVector(contact, serverPlayer().method_73189());
        assertEquals(class_2350.field_11036, local().normalDirection());
        assertEquals(2L, local().revision());
        assertVector(contact, client.field_1724.method_73189());
    }

    /** From the wall, aims down at the floor: first beside a block that fills the body's spot, then at a flower. */
    @Test
    void aFaceTheBodyDoesNotFitChangesNothingWhileAFlowerResolvesToTheBlockUnderIt() {
        buildWall();
        // This stone is not where the aim lands, but it blocks the body, so the second snap must
        // fail.
        world.setBlock(-1, 0, -1, class_2680.STONE);
        // At x 0.1 the player stands off the block centre and close to the x -1 column, where the
        // stone lies.
        place(0.1D, 0.0D, 0.5D, 180.0F, 0.0F);
        press(KEY_X);
        client.moveMouse(1200.0D, 0.0D);
        tick(1);
        press(KEY_X);
        assertEquals("No surface to snap onto here", client.actionBar());

        SurfaceState state = serverState();
        // The failed attempt leaves revision 1 and the wall normal, and only the first snap's
        // sound is recorded.
        assertEquals(1L, state.revision());
        assertEquals(class_2350.field_11035, state.normalDirection());
        assertEquals(1, client.soundManager().played().size());

        // With the stone gone and a flower at (0, 0, -1) the aim is unchanged, so the same KEY_X
        // press now succeeds.
        world.setBlock(-1, 0, -1, class_2680.AIR);
        world.setBlock(0, 0, -1, class_2680.FLOWER);
        press(KEY_X);

        // state was fetched before this press, so the check passes only because the server updates
        // that same SurfaceState object in place rather than replacing it. The y of 0.015 is the
        // plain floor value, so the contact lies on the block under the flower.
        assertEquals(class_2350.field_11036, state.normalDirection());
        assertVector(new class_243(0.1D, 0.015D, -0.365D), state.contactPoint());
    }

    // ---- 2. leave ----

    @Test
    void xAtTheOwnFaceLeavesForTheFirstFreeSpot() {
        // Joined before the leave so that its received payloads include the inactive broadcast
        // checked at the end.
        RemoteClient other = client.joinOtherPlayer(4.5D, 0.0D, 4.5D);
        snapOntoWall();
        client.moveMouse(0.0D, 300.0D);
        tick(1);
        press(KEY_X);

        // The player leaves standing upright at this point. The wall contact in
        // SnapIntoSurfaceTest was at z -1.985, so this exit is 0.42 further along z.
        class_243 exit = new class_243(0.5D, 1.32D, -1.565D);
        assertNull(serverState());
        assertVector(exit, serverPlayer().method_73189());
        assertUpright(exit, serverPlayer().method_5829());
        assertFalse(serverPlayer().hasNoGravity());
        assertFalse(((SurfacePlayer) serverPlayer()).xhero$isSurfaceActive());
        assertNull(local());
        assertVector(exit, client.field_1724.method_73189());
        assertUpright(exit, client.field_1724.method_5829());
        // Math.abs accepts both 180 and -180, which name the same heading.
        assertEquals(180.0F, Math.abs(client.field_1724.method_36454()), 1.0E-3F);
        assertEquals(-45.0F, client.field_1724.method_36455(), 1.0E-3F);
        // Other clients learn of the leave through an inactive state for this player's id.
        assertTrue(states(other).stream().anyMatch(p -> !p.active() && p.playerId().equals(serverPlayer().method_5667())));

        // The first frame after the leave reports painted_world from method_62906. After about 1.9
        // s of wall time, one more frame and one tick, it reports null, so the effect ends by the
        // clock and not by ticks alone.
        client.renderFrame();
        assertEquals(XHeroMod.id("painted_world"), client.field_1773.method_62906());
        sleep(1900L);
        client.renderFrame();
        tick(1);
        assertNull(client.field_1773.method_62906());
    }

    @Test
    void theExitDropsFromACeilingAndRisesFromAFloorAimedAtNothing() {
        // A stone layer at y 3 over x and z -2 to 2, aimed at with a fifth place argument of -90,
        // gives a surface with normal field_11033.
        world.fill(-2, 3, -2, 2, 3, 2, class_2680.STONE);
        place(0.5D, 0.0D, 0.5D, 0.0F, -90.0F);
        press(KEY_X);
        assertEquals(class_2350.field_11033, serverState().normalDirection());
        client.moveMouse(0.0D, 1200.0D);
        tick(1);
        press(KEY_X);
        assertNull(serverState());
        // Leaving from the ceiling puts the feet at y 0.765.
        assertVector(new class_243(0.5D, 0.765D, 0.5D), serverPlayer().method_73189());

        // (6.5, 6.5) lies outside the 5 by 5 ceiling, so this round starts on open floor; with the
        // mouse moved the other way, leaving puts the feet at y 0.435.
        snapOntoFloor(6.5D, 6.5D);
        client.moveMouse(0.0D, -1200.0D);
        tick(1);
        press(KEY_X);
        assertNull(serverState());
        assertVector(new class_243(6.5D, 0.435D, 6.5D), serverPlayer().method_73189());
    }

    @Test
    void withNoFreeSpotThePlayerIsWarnedAndPlacedOut() {
        // Stone fills y 2 to 6 over x and z -4 to 4. The player still leaves: the state is
        // cleared, a warning is shown, and the feet end at y 2.685.
        world.fill(-4, 2, -4, 4, 6, 4, class_2680.STONE);
        snapOntoFloor(0.5D, 0.5D);
        press(KEY_X);

        assertEquals("No free space to leave the surface", client.actionBar());
        assertNull(serverState());
        assertVector(new class_243(0.5D, 2.685D, 0.5D), serverPlayer().method_73189());
    }

    @Test
    void aPlayerWhoDiesOrTurnsSpectatorLeavesAtTheNextTick() {
        snapOntoFloor(0.5D, 0.5D);
        // A health of 0 ends the surface after one server tick with no client input.
        serverPlayer().setHealth(0.0F);
        client.server().tick();
        assertNull(serverState());

        // Health is restored and two full ticks pass before snapping again; then
        // setSpectator(true) must also end the surface on the next server tick.
        serverPlayer().setHealth(20.0F);
        tick(2);
        snapOntoFloor(0.5D, 0.5D);
        assertNotNull(serverState());
        serverPlayer().setSpectator(true);
        client.server().tick();
        assertNull(serverState());
    }

    // ---- 3. move ----

    @Test
    void heldKeysMoveThePlayerAndTheServerFollows() {
        // Starting at z 8.5, ten ticks of W with SPRINT must carry the contact below z 7, so
        // forward runs toward negative z here.
        snapOntoFloor(0.5D, 8.5D);
        client.pressKey(W);
        client.pressKey(SPRINT);
        tick(10);
        assertTrue(local().contactPoint().field_1350 < 7.0D);
        // Two ticks of SPACE lift the contact above y 0.2, and assertServerFollows checks
        // agreement in mid-air. Thirty idle ticks then bring it back to the floor value 0.015.
        client.pressKey(SPACE);
        tick(2);
        client.releaseKey(SPACE);
        client.releaseKey(W);
        client.releaseKey(SPRINT);
        assertTrue(local().contactPoint().field_1351 > 0.2D);
        assertServerFollows();
        tick(30);
        assertEquals(0.015D, local().contactPoint().field_1351, EPSILON);
        assertServerFollows();
        assertTrue(serverState().grounded());
    }

    @Test
    void theServerRejectsBadPredictionsWithACorrectionAndDropsRepeats() {
        RemoteClient remote = remoteOnFloor(0.5D, 0.5D);
        class_3222 player = remote.player();
        class_243 contact = new class_243(0.5D, 0.015D, 0.5D);
        // Drops the snap's own state payloads, so states() sees only replies to the six messages
        // below.
        remote.received().clear();
        // Traced: sequence 1 matches the current contact but carries 0 in the second argument,
        // where the other messages carry 1, the revision one snap gives. Sequence 2 has a NaN x,
        // sequence 3 jumps 2.0 in x, and sequence 4 goes 0.5 below the floor. All four get a
        // correction with the unchanged contact. Sequence 5 (+0.2 in x) is accepted, and the
        // second sequence 5 (-0.2) is dropped with no correction.
        remote.send(new SurfaceMovementPayload(1L, 0L, contact, class_243.field_1353, 0.0D, true, 0.0F));
        remote.send(new SurfaceMovementPayload(2L, 1L, new class_243(Double.NaN, 0.015D, 0.5D), class_243.field_1353, 0.0D, true, 0.0F));
        remote.send(new SurfaceMovementPayload(3L, 1L, contact.method_1031(2.0D, 0.0D, 0.0D), class_243.field_1353, 0.0D, true, 0.0F));
        remote.send(new SurfaceMovementPayload(4L, 1L, contact.method_1031(0.0D, -0.5D, 0.0D), class_243.field_1353, 0.0D, true, 0.0F));
        remote.send(new SurfaceMovementPayload(5L, 1L, contact.method_1031(0.2D, 0.0D, 0.0D), class_243.field_1353, 0.0D, true, 0.0F));
        remote.send(new SurfaceMovementPayload(5L, 1L, contact.method_1031(-0.2D, 0.0D, 0.0D), class_243.field_1353, 0.0D, true, 0.0F));
        tick(1);

        List<SurfaceStatePayload> corrections = states(remote).stream().filter(SurfaceStatePayload::correction).toList();
        assertEquals(List.of(1L, 2L, 3L, 4L), corrections.stream().map(SurfaceStatePayload::acknowledgedPrediction).toList());
        corrections.forEach(correction -> assertVector(contact, correction.contactPoint()));
        SurfaceState state = ServerSurfaceManager.getState(player.method_5667());
        assertVector(contact.method_1031(0.2D, 0.0D, 0.0D), state.contactPoint());
        assertEquals(5L, state.lastPredictionSequence());
    }

    /** A block appears where the client has just predicted the body; the server's collision disagrees. */
    @Test
    void aPredictionIntoABlockPlacedMeanwhileIsCorrectedOnTheClient() {
        // At z 0.35, one tick of W moves the prediction below z 0.3. The stone is set after that
        // client tick and before the two ticks in which the server checks the move, so server,
        // registry and client player all return to 0.35.
        snapOntoFloor(0.5D, 0.35D);
        hold(W, 1);
        assertTrue(local().contactPoint().field_1350 < 0.3D);
        world.setBlock(0, 0, -1, class_2680.STONE);
        tick(2);

        class_243 start = new class_243(0.5D, 0.015D, 0.35D);
        assertVector(start, serverState().contactPoint());
        assertVector(start, local().contactPoint());
        assertVector(start, client.field_1724.method_73189());
    }

    @Test
    void sneakingStopsAtAnEdge() {
        // Air at y -1 over z -12 to -2 removes the floor there, leaving its edge at z -1. With
        // SNEAK held for the rest of the test, 60 ticks of W must stop the contact between z -1.3
        // and -1.25, still grounded.
        world.fill(-12, -1, -12, 12, -1, -2, class_2680.AIR);
        snapOntoFloor(0.5D, 0.5D);
        client.pressKey(SNEAK);
        hold(W, 60);
        tick(2);

        double z = local().contactPoint().field_1350;
        assertTrue(z > -1.3D && z < -1.25D, () -> "z " + z);
        assertTrue(local().grounded());
        assertServerFollows();
    }

    @Test
    void aGroundedPlayerStepsUpABlockEdge() {
        // Slabs at y 0 over z -4 to -1. Twelve ticks of W must end past z -0.5 at y 0.515, 0.5
        // above the floor value 0.015.
        world.fill(-2, 0, -4, 2, 0, -1, class_2680.SLAB);
        snapOntoFloor(0.5D, 0.5D);
        hold(W, 12);
        tick(2);

        assertEquals(0.515D, local().contactPoint().field_1351, EPSILON);
        assertTrue(local().contactPoint().field_1350 < -0.5D);
        assertServerFollows();
    }

    @Test
    void aSlipperyBlockKeepsTheGroundSpeedAndGlides() {
        // After 40 ticks of W on ice, the distance per tick must be 0.212. In the tick after
        // release, the expected distance is that speed times 0.98 × 0.91 = 0.8918, about 0.189.
        world.fill(-12, -1, -12, 12, -1, 12, class_2680.ICE);
        snapOntoFloor(0.5D, 11.5D);
        client.pressKey(W);
        tick(40);
        double before = local().contactPoint().field_1350;
        tick(1);
        double speed = before - local().contactPoint().field_1350;
        client.releaseKey(W);
        tick(1);
        double glide = before - speed - local().contactPoint().field_1350;

        assertEquals(0.212D, speed, 0.005D);
        assertEquals(0.98D * 0.91D, glide / speed, 0.01D);
    }

    // ---- 4. look and camera ----

    @Test
    void theMouseTurnsTheSurfaceLookAndTheCameraSitsAtTheSurfaceEye() {
        snapOntoWall();
        client.moveMouse(600.0D, 1000.0D);
        tick(1);
        // moveMouse(600, 1000) must leave the surface pitch at 85.
        assertEquals(85.0F, ClientSurfaceController.localPitch(), 1.0E-4F);
        client.renderFrame();

        class_4184 camera = client.field_1773.method_19418();
        assertVector(new class_243(0.5D, 1.62D, -0.365D), camera.method_71156());
        double pitch = Math.toRadians(85.0D);
        // At 85 degrees, forward is about (0.087, 0, -0.996) and up is about (0.996, 0, 0.087);
        // their dot product is 0.
        assertDirection(new class_243(Math.cos(pitch), 0.0D, -Math.sin(pitch)), camera.forward());
        assertDirection(new class_243(Math.sin(pitch), 0.0D, Math.cos(pitch)), camera.up());
    }

    /**
     * Vector3f holds floats, so each component is compared within 1.0E-4.
     */
    private static void assertDirection(class_243 expected, Vector3f actual) {
        assertEquals(expected.field_1352, actual.x, 1.0E-4D);
        assertEquals(expected.field_1351, actual.y, 1.0E-4D);
        assertEquals(expected.field_1350, actual.z, 1.0E-4D);
    }

    // ---- 5. preview ----

    @Test
    void vTogglesTheOrbitPreviewOnlyOnASurface() {
        // Pressing KEY_V before any snap must leave the preview off.
        press(KEY_V);
        assertFalse(ClientSurfaceController.isPreviewEnabled());
        snapOntoWall();
        press(KEY_V);
        assertTrue(ClientSurfaceController.isPreviewEnabled());
        client.moveMouse(1000.0D, -1000.0D);
        tick(1);
        // With the preview on, the mouse turns previewYaw and previewPitch to 72 and -55 while
        // localYaw stays 0, and the camera sits 4.2 from (0.5, 2.52, -1.945).
        assertEquals(72.0F, ClientSurfaceController.previewYaw(), 1.0E-4F);
        assertEquals(-55.0F, ClientSurfaceController.previewPitch(), 1.0E-4F);
        assertEquals(0.0F, ClientSurfaceController.localYaw(), 1.0E-4F);
        client.renderFrame();
        assertEquals(4.2D, client.field_1773.method_19418().method_71156().method_1022(new class_243(0.5D, 2.52D, -1.945D)), 1.0E-4D);
        press(KEY_V);
        assertFalse(ClientSurfaceController.isPreviewEnabled());
    }

    // ---- 6. flight ----

    @Test
    void aPlayerAllowedToFlyDoubleTapsJumpToFlyOnTheSurface() {
        // Sets field_7478 on the server player and calls method_7355 before snapping.
        serverPlayer().method_31549().field_7478 = true;
        serverPlayer().method_7355();
        snapOntoFloor(0.5D, 0.5D);
        // Traced: the first and second taps start 10 ticks apart and must not start flight. The
        // third tap starts 3 ticks after the second and must set field_7479 on both client and
        // server.
        hold(SPACE, 1);
        tick(9);
        hold(SPACE, 1);
        assertFalse(client.field_1724.method_31549().field_7479);
        tick(2);
        hold(SPACE, 1);
        tick(2);
        assertTrue(client.field_1724.method_31549().field_7479);
        assertTrue(serverPlayer().method_31549().field_7479);
        // After five ticks of held jump and 20 idle ticks the contact is above y 0.5. The next 5
        // ticks must keep it within 0.01, unlike the walking test, where the player falls back to
        // 0.015.
        hold(SPACE, 5);
        tick(20);
        double height = local().contactPoint().field_1351;
        assertTrue(height > 0.5D);
        tick(5);
        assertEquals(height, local().contactPoint().field_1351, 0.01D);
        assertServerFollows();
    }

    @Test
    void theServerLetsOnlyAPlayerWithTheAbilityFly() {
        snapOntoFloor(0.5D, 0.5D);
        // Sent directly with the fourth boolean true from a player without field_7478 set; after
        // one game tick the server's field_7479 must still be false.
        ClientPlayNetworking.send(new SurfaceInputPayload(0.0F, 0.0F, false, false, false, true, 0.0F, 0.0D, -1.0D, 0.0D));
        client.tickGame();
        assertFalse(serverPlayer().method_31549().field_7479);
    }

    // ---- 7. other players ----

    @Test
    void aJoiningPlayerReceivesEveryActiveState() {
        snapOntoWall();
        // Joins after the snap, so the active state it receives must come from being sent to a
        // joining player rather than from a live change.
        RemoteClient other = client.joinOtherPlayer(4.5D, 0.0D, 4.5D);
        other.tick();
        assertTrue(states(other).stream().anyMatch(p -> p.active() && p.playerId().equals(serverPlayer().method_5667())
                && p.normalDirection() == class_2350.field_11035));
    }

    @Test
    void anotherPlayersSnapIsARemoteStateThatInterpolatesAndFlagsItsEntity() throws InterruptedException {
        RemoteClient remote = remoteOnFloor(3.5D, 0.5D);
        ClientSurfaceState state = ClientSurfaceRegistry.get(remote.player().method_5667());
        assertNotNull(state);
        // A player's state on another client is a received copy, not a local prediction, and its
        // client entity carries the flag and normal field_11036.
        assertFalse(state.isLocalPrediction());
        SurfacePlayer entity = (SurfacePlayer) client.field_1687.method_18470(remote.player().method_5667());
        assertTrue(entity.xhero$isSurfaceActive());
        assertEquals(class_2350.field_11036, entity.xhero$getSurfaceNormalDirection());

        class_243 from = new class_243(3.5D, 0.015D, 0.5D);
        class_243 to = from.method_1031(0.5D, 0.0D, 0.0D);
        // Moves the remote 0.5 in x. If the tick finishes within 50 ms of sending, the rendered
        // point must lie between from and to; otherwise that check is skipped. After a further 60
        // ms both the rendered point and the entity must reach to, so interpolation runs on wall
        // time.
        remote.send(new SurfaceMovementPayload(1L, 1L, to, class_243.field_1353, 0.0D, true, 0.0F));
        long sent = System.currentTimeMillis();
        tick(1);
        class_243 rendered = state.renderContactPoint();
        if (System.currentTimeMillis() - sent < 50L) {
            assertTrue(rendered.field_1352 < to.field_1352 && rendered.field_1352 >= from.field_1352, () -> "rendered " + rendered);
        }
        Thread.sleep(60L);
        assertVector(to, state.renderContactPoint());
        assertVector(to, entity.xhero$getSurfaceContactPoint());
    }

    @Test
    void aDisconnectClearsThePlayerEverywhereAndFreezesItsAwakeMobs() {
        // A stone wall at x 6 over y 0 to 4 and z -4 to 8, with the mob at (3.5, 0, 3.5).
        world.fill(6, 0, -4, 6, 4, 8, class_2680.STONE);
        class_1308 mob = client.server().world().spawn(new class_1308(world, 0.6F, 1.8F, false), 3.5D, 0.0D, 3.5D);
        RemoteClient remote = client.joinOtherPlayer(0.5D, 0.0D, 3.5D);
        RemoteClient watcher = client.joinOtherPlayer(-4.5D, 0.0D, -4.5D);
        // The first toggle, with method_36456 at -90, leaves the mob not awake. Only after
        // method_36457 is set to 90 and a second toggle is the remote registered on a surface and
        // the mob awake.
        remote.player().method_36456(-90.0F);
        remote.send(new ToggleSurfacePayload(true));
        tick(2);
        assertFalse(ClientMobSurfaceRegistry.get(mob.method_5667()).awake());
        remote.player().method_36457(90.0F);
        remote.send(new ToggleSurfacePayload(true));
        tick(3);
        assertNotNull(ClientSurfaceRegistry.get(remote.player().method_5667()));
        assertTrue(ClientMobSurfaceRegistry.get(mob.method_5667()).awake());

        // After the disconnect the registry entry is gone, the watcher receives an inactive state,
        // and the mob is not awake again.
        client.disconnectOtherPlayer(remote);
        tick(2);
        assertNull(ClientSurfaceRegistry.get(remote.player().method_5667()));
        assertTrue(states(watcher).stream().anyMatch(p -> !p.active() && p.playerId().equals(remote.player().method_5667())));
        assertFalse(ClientMobSurfaceRegistry.get(mob.method_5667()).awake());
        // The player leaves neither floating nor flagged.
        assertFalse(remote.player().hasNoGravity() || ((SurfacePlayer) remote.player()).xhero$isSurfaceActive());
    }

    /**
     * Pauses on the wall clock for the timed screen effect; an interrupt sets the thread's
     * interrupted flag again instead of failing the test.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }
}
