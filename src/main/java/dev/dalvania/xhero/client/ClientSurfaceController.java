/*
 * Drives the local player's surface ability on the client: it sends the toggle request, owns the
 * surface-relative look angles, and each tick turns key state into a SurfaceInput. That input is
 * sent to the server and also run locally through SurfacePlayerPhysics. beginLookCapture and
 * endLookCapture bracket a session: the first resets the angles and flight state, and the second
 * turns the surface angles back into the player's own yaw and pitch. While capturing, handleLook
 * consumes cursor motion for either the look or the preview camera.
 */
package dev.dalvania.xhero.client;

import dev.dalvania.xhero.network.SurfaceInputPayload;
import dev.dalvania.xhero.network.SurfaceMovementPayload;
import dev.dalvania.xhero.network.ToggleSurfacePayload;
import dev.dalvania.xhero.surface.SurfaceInput;
import dev.dalvania.xhero.surface.SurfaceMath;
import dev.dalvania.xhero.surface.SurfacePlayerPhysics;
import dev.dalvania.xhero.surface.SurfaceTargetFinder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3965;

@Environment(EnvType.CLIENT)
public final class ClientSurfaceController {
    /**
     * localYaw turns around the surface normal from state.baseForward, and localPitch tilts the
     * look, with positive values leaning toward -normal.
     */
    private static float localYaw;
    private static float localPitch;
    private static float previewYaw;
    private static float previewPitch;
    private static boolean capturingLook;
    private static boolean previewEnabled;
    private static boolean surfaceFlying;
    private static boolean jumpWasPressed;

    /** Ticks remaining in which a second jump tap toggles surface flight. */
    private static int flightToggleWindow;

    /** Whether surface flight has been synced from the player's abilities. */
    private static boolean flightStateInitialized;

    private ClientSurfaceController() {
    }

    public static void toggleAbility() {
        if (ClientPlayNetworking.canSend(ToggleSurfacePayload.ID)) {
            class_310 client = class_310.method_1551();
            SurfaceProjectionRenderer.captureTargetedMob(client);
            predictWorldTransition(client);

            ClientPlayNetworking.send(new ToggleSurfacePayload(true));
        }
    }

    private static void predictWorldTransition(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null || ClientSurfaceTargeting.targetedMobId() != null) {
            return;
        }
        ClientSurfaceState local = ClientSurfaceRegistry.local();
        // With no local state, the look ray is cast 12 blocks from the eyes. A field_1332 hit puts
        // the destination on that face, pushed out by BODY_GAP, and anything else keeps the
        // player's position with direction field_11036.
        if (local == null) {
            class_3965 blockHit = SurfaceTargetFinder.find(
                    client.field_1724,
                    client.field_1724.method_33571(),
                    client.field_1724.method_5828(1F),
                    12D
            );
            boolean snappedToSurface = blockHit.method_17783() == class_239.class_240.field_1332;
            class_2350 destinationDirection = snappedToSurface ? blockHit.method_17780() : class_2350.field_11036;

            class_243 destinationNormal = SurfaceMath.vector(destinationDirection);
            class_243 destination;
            if (snappedToSurface) {
                destination = blockHit.method_17784().method_1019(destinationNormal.method_1021(SurfacePlayerPhysics.BODY_GAP));
            } else {
                destination = client.field_1724.method_73189();
            }

            class_238 destinationBody = SurfacePlayerPhysics.surfaceBox(client.field_1724, destination, destinationDirection);

            boolean supported = SurfacePlayerPhysics.isSupported(client.field_1687, client.field_1724, destinationBody, destinationNormal);
            // The transition is passed to PaintedWorldEffect only when method_52569 accepts the
            // body box and, for a face hit, isSupported also holds.
            if (client.field_1687.method_52569(client.field_1724, destinationBody) && (!snappedToSurface || supported)) {
                PaintedWorldEffect.predictTransition(true, destination);
            }
            return;
        }

        // Only predict a detach when the look ray does not retarget another surface face.
        class_243 normal = SurfaceMath.vector(local.normalDirection());
        // The ray starts from the contact point, offset along the normal by 0.9 of method_17682,
        // so a value of 1.8 gives an offset of 1.62.
        class_243 start = local.contactPoint().method_1019(normal.method_1021(client.field_1724.method_17682() * 0.9D));
        class_243 look = lookForward(local);
        class_3965 hit = SurfaceTargetFinder.find(client.field_1724, start, look, 12D);
        // A miss, or a hit on a face with the current direction, sends a detach from the rendered
        // contact point, and a hit on a different face sends nothing.
        if (hit.method_17783() != class_239.class_240.field_1332 || hit.method_17780() == local.normalDirection()) {
            PaintedWorldEffect.predictTransition(false, local.renderContactPoint());
        }
    }

    public static void togglePreview() {
        // Preview turns on only while a local state exists, and each enable recentres the preview
        // camera to 0, 0.
        if (ClientSurfaceRegistry.local() != null) {
            previewEnabled = !previewEnabled;
            if (previewEnabled) {
                previewYaw = 0F;
                previewPitch = 0F;
            }
        } else {
            previewEnabled = false;
        }
    }

    public static void beginLookCapture() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }

        localYaw = 0F;
        // Yaw restarts at baseForward while the current pitch carries over, clamped to ±85°.
        // jumpWasPressed is seeded from the live key so a held jump is not read as a fresh press
        // on the first tick.
        localPitch = class_3532.method_15363(client.field_1724.method_36455(), -85F, 85F);
        previewYaw = 0F;
        previewPitch = 0F;
        capturingLook = true;
        previewEnabled = false;
        surfaceFlying = client.field_1724.method_31549().field_7479;
        jumpWasPressed = client.field_1690.field_1903.method_1434();
        flightToggleWindow = 0;
        flightStateInitialized = true;
    }

    public static void endLookCapture(ClientSurfaceState state) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && capturingLook && state != null) {
            // Rebuilds the look vector as lookForward does, then converts it with yaw =
            // atan2(-field_1352, field_1350) and pitch = asin(-field_1351). For example,
            // field_1352 = -1 with the other components 0 gives yaw 90° and pitch 0°.
            class_243 normal = SurfaceMath.vector(state.normalDirection());
            class_243 tangentForward = SurfaceMath.heading(state.baseForward(), normal, localYaw);
            double radians = Math.toRadians(localPitch);
            class_243 worldForward = tangentForward.method_1021(Math.cos(radians))
                    .method_1020(normal.method_1021(Math.sin(radians)))
                    .method_1029();
            float vanillaYaw = (float) Math.toDegrees(Math.atan2(-worldForward.field_1352, worldForward.field_1350));
            float vanillaPitch = (float) Math.toDegrees(Math.asin(-worldForward.field_1351));
            client.field_1724.method_36456(vanillaYaw);
            client.field_1724.method_36457(class_3532.method_15363(vanillaPitch, -90F, 90F));
        }
        // These resets run even when no conversion happened. With flightStateInitialized false, a
        // tick before the next beginLookCapture re-seeds flight in updateCreativeFlight.
        capturingLook = false;
        previewEnabled = false;
        previewYaw = 0F;
        previewPitch = 0F;
        jumpWasPressed = false;
        flightToggleWindow = 0;
        flightStateInitialized = false;
    }

    public static boolean handleLook(double cursorDeltaX, double cursorDeltaY) {
        if (!capturingLook || ClientSurfaceRegistry.local() == null) {
            return false;
        }
        // Cursor deltas scale by 0.15, so 100 units turn 15°. Preview angles are clamped to ±72°
        // yaw and ±55° pitch and leave the real look unchanged.
        if (previewEnabled) {
            previewYaw = class_3532.method_15363(previewYaw + (float) (cursorDeltaX * 0.15D), -72F, 72F);
            previewPitch = class_3532.method_15363(previewPitch + (float) (cursorDeltaY * 0.15D), -55F, 55F);
            return true;
        }

        // Yaw wraps so it can spin freely around the normal, and the ±85° pitch clamp keeps
        // cos(pitch) above zero, so the look always keeps a tangent component.
        localYaw = SurfaceMath.wrapDegrees(localYaw + (float) (cursorDeltaX * 0.15D));
        localPitch = class_3532.method_15363(localPitch + (float) (cursorDeltaY * 0.15D), -85F, 85F);
        return true;
    }

    public static void tick(class_310 client) {
        ClientSurfaceState local = ClientSurfaceRegistry.local();
        if (local == null || client.field_1724 == null) {
            return;
        }

        updateCreativeFlight(client);

        // Each axis is +1, 0 or -1, and holding both keys of a pair cancels to 0.
        float forward = (client.field_1690.field_1894.method_1434() ? 1F : 0F) - (client.field_1690.field_1881.method_1434() ? 1F : 0F);
        float sideways = (client.field_1690.field_1849.method_1434() ? 1F : 0F) - (client.field_1690.field_1913.method_1434() ? 1F : 0F);
        class_243 tangentForward = tangentForward(local);
        class_243 normal = SurfaceMath.vector(local.normalDirection());
        double pitchRadians = Math.toRadians(localPitch);
        class_243 lookForward = tangentForward.method_1021(Math.cos(pitchRadians))
                .method_1020(normal.method_1021(Math.sin(pitchRadians)))
                .method_1029();
        SurfaceInput input = new SurfaceInput(
                forward,
                sideways,
                client.field_1690.field_1832.method_1434(),
                client.field_1690.field_1867.method_1434() || client.field_1724.method_5624(),
                client.field_1690.field_1903.method_1434(),
                surfaceFlying,
                localYaw,
                lookForward
        );

        ClientPlayNetworking.send(new SurfaceInputPayload(input.forward(), input.sideways(), input.sneak(), input.sprint(), input.jump(), input.flying(), input.localYaw(), input.lookForward().field_1352, input.lookForward().field_1351, input.lookForward().field_1350));
        // The same input is simulated locally, and the SurfaceMovementPayload below reads local's
        // contact point, velocities and grounded flag after that step, tagged with a new sequence
        // number.
        class_243 resolved = SurfacePlayerPhysics.tick(client.field_1724, local, input);
        local.recordPredictedMovement(resolved);

        // Only motion along the surface is used: a resolved tangent step of length 0.25 passes
        // 0.15 to method_74196. method_74203 gets the tangent velocity length, capped at 0.1, and
        // only while grounded.
        class_243 tangentTravel = SurfaceMath.projectOnPlane(resolved, normal);
        float horizontalSpeed = (float) tangentTravel.method_1033();
        client.field_1724.method_74192().method_74196(horizontalSpeed * 0.6F);
        float groundSpeed = local.grounded() ? Math.min(0.1F, (float) local.tangentVelocity().method_1033()) : 0F;
        client.field_1724.method_74192().method_74203(groundSpeed);
        ClientPlayNetworking.send(new SurfaceMovementPayload(local.nextPredictionSequence(), local.revision(), local.contactPoint(), local.tangentVelocity(), local.normalVelocity(), local.grounded(), local.localYaw()));
    }

    private static void updateCreativeFlight(class_310 client) {
        // Seeds flight from method_31549().field_7479 once, so a tick reached without
        // beginLookCapture still starts from the player's current value.
        boolean jumpPressed = client.field_1690.field_1903.method_1434();
        if (!flightStateInitialized) {
            surfaceFlying = client.field_1724.method_31549().field_7479;
            jumpWasPressed = jumpPressed;
            flightToggleWindow = 0;
            flightStateInitialized = true;
        }

        // With field_7478 false, flight is forced off and any open tap window is dropped.
        if (!client.field_1724.method_31549().field_7478) {
            surfaceFlying = false;
            flightToggleWindow = 0;
        } else {
            // Edge detector: holding jump must not keep toggling flight, while a second tap
            // within the seven-tick window does.
            if (jumpPressed && !jumpWasPressed) {
                // A second fresh press up to 7 ticks after the first flips flight, while at 8
                // ticks it only opens a new window.
                if (flightToggleWindow > 0) {
                    surfaceFlying = !surfaceFlying;
                    flightToggleWindow = 0;
                } else {
                    flightToggleWindow = 7;
                }
            } else if (flightToggleWindow > 0) {
                flightToggleWindow--;
            }
        }
        jumpWasPressed = jumpPressed;
        if (client.field_1724.method_31549().field_7479 != surfaceFlying) {
            client.field_1724.method_31549().field_7479 = surfaceFlying;
            client.field_1724.method_7355();
        }
    }

    public static class_243 tangentForward(ClientSurfaceState state) {
        class_243 normal = SurfaceMath.vector(state.normalDirection());
        return SurfaceMath.heading(state.baseForward(), normal, localYaw);
    }

    /**
     * Uses the stored localPitch: the result is forward·cos(pitch) − normal·sin(pitch),
     * normalised, so 30° gives 0.866 forward and 0.5 toward -normal before normalising.
     */
    public static class_243 lookForward(ClientSurfaceState state) {
        class_243 normal = SurfaceMath.vector(state.normalDirection());
        double pitchRadians = Math.toRadians(localPitch);
        return tangentForward(state).method_1021(Math.cos(pitchRadians))
                .method_1020(normal.method_1021(Math.sin(pitchRadians)))
                .method_1029();
    }

    public static float localYaw() {
        return localYaw;
    }

    public static float localPitch() {
        return localPitch;
    }

    public static float previewYaw() {
        return previewYaw;
    }

    public static float previewPitch() {
        return previewPitch;
    }

    public static boolean isPreviewEnabled() {
        return previewEnabled;
    }
}
