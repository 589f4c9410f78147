package dev.dalvania.xhero;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.dalvania.xhero.server.ServerSurfaceManager;
import dev.dalvania.xhero.surface.SurfaceState;

import net.fabricmc.loader.impl.FabricLauncher;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the game with the mod once per JVM, as the example does, and gives each test a fresh
 * world with a stone floor whose top is at y = 0.
 */
public abstract class GameHarness {
    /**
     * GLFW key codes: 88 is X and 86 is V.
     */
    protected static final int KEY_X = 88;
    protected static final int KEY_V = 86;
    protected static final double EPSILON = 1.0E-6D;

    protected class_310 client;
    protected class_3218 world;

    @BeforeEach
    void joinWorld() {
        client = FabricLauncher.start();
        world = client.openWorld().world();
        world.fill(-12, -1, -12, 12, -1, 12, class_2680.STONE);
    }

    @AfterEach
    void leaveWorld() {
        client.leaveWorld();
    }

    /** A wall of stone whose south face stands at z = -2. */
    protected void buildWall() {
        world.fill(-8, 0, -3, 8, 6, -3, class_2680.STONE);
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.tickGame();
        }
    }

    /** Presses and releases a key, then ticks until the server's answer has reached the client. */
    protected void press(int key) {
        client.pressKey(key);
        // The press is held for exactly one game tick.
        client.tickGame();
        client.releaseKey(key);
        tick(2);
    }

    /** Teleports the player, as a command would, and lets its client take it. */
    protected void place(double x, double y, double z, float yaw, float pitch) {
        // The client takes the teleport only after a tick, so callers see the new position and
        // view at once.
        serverPlayer().field_13987.method_14363(x, y, z, yaw, pitch);
        tick(1);
    }

    protected class_3222 serverPlayer() {
        return client.serverPlayer();
    }

    protected SurfaceState serverState() {
        return ServerSurfaceManager.getState(serverPlayer().method_5667());
    }

    /** Stands at the origin facing the wall and snaps onto it. */
    protected void snapOntoWall() {
        buildWall();
        place(0.5D, 0.0D, 0.5D, 180.0F, 0.0F);
        press(KEY_X);
    }

    protected static void assertVector(class_243 expected, class_243 actual) {
        assertEquals(expected.field_1352, actual.field_1352, EPSILON, () -> "x of " + actual);
        assertEquals(expected.field_1351, actual.field_1351, EPSILON, () -> "y of " + actual);
        assertEquals(expected.field_1350, actual.field_1350, EPSILON, () -> "z of " + actual);
    }

    protected static void assertBox(class_238 expected, class_238 actual) {
        // Compares the boxes corner by corner, each axis within EPSILON.
        assertVector(new class_243(expected.field_1323, expected.field_1322, expected.field_1321), new class_243(actual.field_1323, actual.field_1322, actual.field_1321));
        assertVector(new class_243(expected.field_1320, expected.field_1325, expected.field_1324), new class_243(actual.field_1320, actual.field_1325, actual.field_1324));
    }
}
