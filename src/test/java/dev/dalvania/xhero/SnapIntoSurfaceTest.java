/*
 * Tests snapping onto a wall with KEY_X through GameHarness: after a success, state, positions,
 * boxes, sound and HUD texture must all agree, and a blocked body must change nothing.
 */
package dev.dalvania.xhero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalvania.xhero.client.ClientSurfaceRegistry;
import dev.dalvania.xhero.surface.SurfacePlayerPhysics;
import dev.dalvania.xhero.surface.SurfaceState;

import net.minecraft.SoundManager;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

import org.junit.jupiter.api.Test;

class SnapIntoSurfaceTest extends GameHarness {
    @Test
    void xFacingAWallSnapsThePlayerOntoIt() {
        snapOntoWall();

        SurfaceState state = serverState();
        assertEquals(class_2350.field_11035, state.normalDirection());
        // The wall contact is at z -1.985 with y 1.62. Both server and client players take this
        // point and the box surfaceBox gives for width 0.6 and height 1.8.
        class_243 contact = new class_243(0.5D, 1.62D, -1.985D);
        assertVector(contact, state.contactPoint());
        assertNotNull(ClientSurfaceRegistry.local());
        class_238 box = SurfacePlayerPhysics.surfaceBox(contact, class_2350.field_11035, 0.6D, 1.8D);
        assertVector(contact, serverPlayer().method_73189());
        assertBox(box, serverPlayer().method_5829());
        assertVector(contact, client.field_1724.method_73189());
        assertBox(box, client.field_1724.method_5829());
        assertTrue(client.soundManager().played().contains(
                new SoundManager.Played(XHeroSounds.FINGER_SNAP_ID, "assets/xhero/sounds/finger_snap.ogg")));
        client.renderFrame();
        // The snap_ HUD texture appears only in the draws of a rendered frame, and it must have
        // loaded rather than fallen back to missing.
        assertTrue(client.guiDraws().stream().anyMatch(draw -> draw.texture().path().startsWith("textures/gui/snap_") && !draw.loaded().missing()));
    }

    @Test
    void noSurfaceWhenTheBodyDoesNotFit() {
        buildWall();
        // Beside the look ray, inside where the body would lie on the wall.
        world.setBlock(-1, 1, -2, class_2680.STONE);
        // At x 0.1 rather than 0.5, the stone at (-1, 1, -2) is close enough to block the body.
        place(0.1D, 0.0D, 0.5D, 180.0F, 0.0F);

        press(KEY_X);

        assertEquals("No surface to snap onto here", client.actionBar());
        assertNull(serverState());
        assertNull(ClientSurfaceRegistry.local());
        // A failed snap leaves the position untouched, plays no sound and keeps gravity on.
        assertVector(new class_243(0.1D, 0.0D, 0.5D), serverPlayer().method_73189());
        assertTrue(client.soundManager().played().isEmpty());
        assertFalse(serverPlayer().hasNoGravity());
    }
}
