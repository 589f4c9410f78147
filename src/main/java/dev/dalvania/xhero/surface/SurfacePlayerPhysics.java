/*
 * Advances a player one tick while they stand on any block face, treating that face's normal as
 * "up" in place of the world Y axis. tick rebuilds the collision box from the stored contact
 * point, builds forward and right axes in the surface plane, and picks an acceleration for flying,
 * grounded or airborne motion. It then folds in any velocity already on the player and passes the
 * request to resolveMovement, which compares a direct move against a step-up-and-over move. The
 * result is written back into the kinematic state, and applyPose copies position, box and flags
 * onto the player.
 */
package dev.dalvania.xhero.surface;

import java.util.Collections;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_5134;

public final class SurfacePlayerPhysics {
    /**
     * Distance the box is lifted along the normal after a move that lands with a real normal
     * component, but only when the lifted box is free.
     */
    public static final double BODY_GAP = 0.015;
    /**
     * How far the box is pushed against the normal to test for support; it is also added to the
     * step-down reach and to the slipperiness sampling depth.
     */
    public static final double SUPPORT_PROBE = 0.055;
    public static final double MAX_TANGENT_PACKET_DELTA = 1.25;
    public static final double MAX_NORMAL_PACKET_DELTA = 4.5;

    private static final double JUMP_SPEED = 0.42;
    private static final double GROUND_SKIN_EPSILON = 1.0E-6;
    private static final double AIR_FRICTION = 0.91;
    private static final double VERTICAL_DRAG = 0.98;
    private static final double CREATIVE_VERTICAL_DRAG = 0.6;
    private static final double CREATIVE_VERTICAL_ACCELERATION_MULTIPLIER = 3.0;
    private static final double VANILLA_GROUND_ACCELERATION = 0.21600002;
    private static final double SNEAK_EDGE_STEP = 0.05;

    private SurfacePlayerPhysics() {
    }

    /**
     * Mutates state in place and returns the displacement actually applied this tick; the player's
     * box is reset from the stored contact point first, so any box set elsewhere is ignored.
     */
    public static class_243 tick(class_1657 player, SurfaceKinematicState state, SurfaceInput rawInput) {
        class_1937 level = player.method_73183();
        class_243 normal = state.normal();
        class_238 startBox = surfaceBox(player, state.contactPoint(), state.normalDirection());
        player.method_5857(startBox);
        SurfaceInput input = rawInput.sanitized();
        state.setLocalYaw(input.localYaw());

        class_243 fallbackForward = SurfaceMath.heading(state.baseForward(), normal, state.localYaw());
        // The look vector is flattened onto the surface plane; when it is nearly parallel to the
        // normal, the stored base heading turned by local yaw is used instead.
        class_243 forward = SurfaceMath.safeNormalize(SurfaceMath.projectOnPlane(input.lookForward(), normal), fallbackForward);
        class_243 right = forward.method_1036(normal).method_1029();
        class_243 horizontalInput = forward.method_1021(input.forward()).method_1019(right.method_1021(input.sideways()));
        // Only input longer than 1 is normalized, so diagonals are not faster: forward 1 plus
        // sideways 1 has squared length 2 and becomes length 1.
        if (horizontalInput.method_1027() > 1.0) {
            horizontalInput = horizontalInput.method_1029();
        }
        if (input.sneak()) {
            horizontalInput = horizontalInput.method_1021(0.3);
        }

        // Flying needs both the input request and the player's field_7478 ability flag, and
        // field_7479 is written only when it differs.
        boolean flying = input.flying() && player.method_31549().field_7478;
        if (player.method_31549().field_7479 != flying) {
            player.method_31549().field_7479 = flying;
        }
        boolean grounded = isSupported(level, player, startBox, normal);
        player.method_24830(grounded && !flying);
        boolean canSprint = input.forward() > 0.0F && !input.sneak() && (player.method_7344().method_75882() || player.method_31549().field_7478);
        player.method_5728(input.sprint() && canSprint);

        // Airborne slipperiness is 1.0, so the later friction step reduces to AIR_FRICTION alone.
        float slipperiness = grounded ? supportingSlipperiness(level, state.contactPoint(), normal) : 1.0F;
        double acceleration;
        if (flying) {
            acceleration = player.method_31549().method_7252() * (player.method_5624() ? 2.0 : 1.0);
        } else if (grounded) {
            // Dividing by slipperiness cubed offsets the stronger friction on grippy blocks: at
            // slipperiness 0.6 the cube is 0.216, so the acceleration is about 1.0 times
            // method_6029.
            acceleration = VANILLA_GROUND_ACCELERATION * player.method_6029() / (slipperiness * slipperiness * slipperiness);
        } else {
            acceleration = player.method_5624() ? 0.026 : 0.02;
        }

        class_243 velocity = state.tangentVelocity();
        class_243 externalVelocity = player.method_18798();
        // Velocity already on the player is split into a tangent part and a normal part and merged
        // into the state; squared lengths under 1e-8 are ignored, and flying skips the merge.
        if (!flying && externalVelocity.method_1027() > 1.0E-8) {
            velocity = velocity.method_1019(SurfaceMath.projectOnPlane(externalVelocity, normal));
            state.setNormalVelocity(state.normalVelocity() + externalVelocity.method_1026(normal));
        }
        velocity = velocity.method_1019(horizontalInput.method_1021(acceleration));
        // Sneak edge clamping runs after acceleration is added, so it trims the full step the
        // player would take this tick.
        if (!flying && input.sneak() && grounded) {
            velocity = adjustMovementForSneaking(level, player, startBox, velocity, normal, state.normalDirection());
        }

        double normalVelocity = state.normalVelocity();
        if (flying) {
            double vertical = (input.jump() ? 1.0 : 0.0) - (input.sneak() ? 1.0 : 0.0);
            normalVelocity += vertical * player.method_31549().method_7252() * CREATIVE_VERTICAL_ACCELERATION_MULTIPLIER;
        } else if (grounded) {
            if (input.jump()) {
                normalVelocity = JUMP_SPEED;
                if (player.method_5624()) {
                    velocity = velocity.method_1019(forward.method_1021(0.2));
                }
            } else if (normalVelocity <= 0.0) {
                normalVelocity = 0.0;
            }
        }

        class_243 requested = velocity.method_1019(normal.method_1021(normalVelocity));
        class_243 resolved = resolveMovement(player, level, startBox, requested, velocity, grounded, normal);
        class_243 nextPosition = state.contactPoint().method_1019(resolved);
        class_238 nextBox = startBox.method_997(resolved);
        boolean nextGrounded = isSupported(level, player, nextBox, normal);
        // The lift is only tried when the move had a normal component above the epsilon, so a flat
        // slide along the ground is never lifted.
        if (nextGrounded && Math.abs(resolved.method_1026(normal)) > GROUND_SKIN_EPSILON) {
            class_243 compression = normal.method_1021(BODY_GAP);
            class_238 compressed = nextBox.method_997(compression);
            if (level.method_52569(player, compressed)) {
                resolved = resolved.method_1019(compression);
                nextPosition = nextPosition.method_1019(compression);
                nextBox = compressed;
            }
        }
        state.setContactPoint(nextPosition);
        state.setGrounded(nextGrounded);
        // Friction uses grounded from the start of the tick, not nextGrounded: at slipperiness 0.6
        // the factor is 0.6 × 0.91 = 0.546 per tick.
        state.setTangentVelocity(SurfaceMath.projectOnPlane(resolved, normal).method_1021(grounded ? slipperiness * AIR_FRICTION : AIR_FRICTION));
        // With no lift and a gravity value of 0.08, the next normal velocity is (0 − 0.08) × 0.98
        // = −0.0784.
        if (nextGrounded && normalVelocity <= 0.0) {
            state.setNormalVelocity(0.0);
        } else if (flying) {
            state.setNormalVelocity(resolved.method_1026(normal) * CREATIVE_VERTICAL_DRAG);
        } else {
            double gravity = player.method_45325(class_5134.field_49078);
            state.setNormalVelocity((resolved.method_1026(normal) - gravity) * VERTICAL_DRAG);
        }
        applyPose(player, state);
        return resolved;
    }

    /**
     * Tries the direct move first and only tries stepping when grounded, when the desired tangent
     * is not negligible, and when the direct move keeps less than 80% of its squared length, which
     * is about 89% of its length. The step goes up by the step height, across by the desired
     * tangent, then down by the step height plus the probe, and it wins only if it covers more
     * tangent distance than the direct move.
     */
    public static class_243 resolveMovement(class_1657 player, class_1937 level, class_238 box, class_243 requested, class_243 desiredTangent, boolean grounded, class_243 normal) {
        class_243 direct = class_1297.method_20736(player, requested, box, level, Collections.emptyList());
        if (!grounded || desiredTangent.method_1027() < 1.0E-5) {
            return direct;
        }
        class_243 directTangent = SurfaceMath.projectOnPlane(direct, normal);
        if (directTangent.method_1027() >= desiredTangent.method_1027() * 0.80) {
            return direct;
        }
        double maxStep = player.method_49476();
        if (maxStep <= 0.0) {
            return direct;
        }

        class_243 up = class_1297.method_20736(player, normal.method_1021(maxStep), box, level, Collections.emptyList());
        class_238 upBox = box.method_997(up);
        class_243 across = class_1297.method_20736(player, desiredTangent, upBox, level, Collections.emptyList());
        class_238 downBox = upBox.method_997(across);
        class_243 down = class_1297.method_20736(player, normal.method_1021(-maxStep - SUPPORT_PROBE), downBox, level, Collections.emptyList());
        class_243 stepped = up.method_1019(across).method_1019(down);
        class_243 steppedTangent = SurfaceMath.projectOnPlane(stepped, normal);
        return steppedTangent.method_1027() > directTangent.method_1027() ? stepped : direct;
    }

    /**
     * The entity counts as supported when the box, shifted SUPPORT_PROBE against the normal, fails
     * the method_52569 free-space check.
     */
    public static boolean isSupported(class_1937 level, class_1297 entity, class_238 box, class_243 normal) {
        class_238 probe = box.method_997(normal.method_22882().method_1021(SUPPORT_PROBE));
        return !level.method_52569(entity, probe);
    }

    public static class_238 surfaceBox(class_1657 player, class_243 contact, class_2350 gravity) {
        return surfaceBox(contact, gravity, player.method_17681(), player.method_17682());
    }

    /**
     * The box sits on the contact point and is centred half a height out along the normal. Its
     * extent along the gravity axis is the half-height and along the other two axes the
     * half-width: width 0.6 and height 1.8 on the X axis give 0.9 on x and 0.3 on y and z.
     */
    public static class_238 surfaceBox(class_243 contact, class_2350 gravity, double width, double height) {
        class_243 normal = SurfaceMath.vector(gravity);
        double halfWidth = width * 0.5;
        double halfHeight = height * 0.5;
        class_243 center = contact.method_1019(normal.method_1021(halfHeight));
        double ex = gravity.method_10166() == class_2350.class_2351.field_11048 ? halfHeight : halfWidth;
        double ey = gravity.method_10166() == class_2350.class_2351.field_11052 ? halfHeight : halfWidth;
        double ez = gravity.method_10166() == class_2350.class_2351.field_11051 ? halfHeight : halfWidth;
        return new class_238(center.field_1352 - ex, center.field_1351 - ey, center.field_1350 - ez, center.field_1352 + ex, center.field_1351 + ey, center.field_1350 + ez);
    }

    /**
     * Besides moving the player, this clears the player's own velocity, so that tick does not
     * merge the same motion again on the next call.
     */
    public static void applyPose(class_1657 player, SurfaceKinematicState state) {
        class_243 position = state.contactPoint();
        ((SurfacePlayer) player).xhero$setSurfaceFrame(state.normalDirection(), position);
        ((SurfacePlayer) player).xhero$setSurfaceActive(true);
        player.method_30634(position.field_1352, position.field_1351, position.field_1350);
        player.method_5857(surfaceBox(player, position, state.normalDirection()));
        player.method_18799(class_243.field_1353);
        player.method_5875(true);
        player.method_24830(state.grounded() && !player.method_31549().field_7479);
        player.field_6017 = 0.0D;
    }

    /**
     * The movement is split onto the two world axes perpendicular to the gravity axis, and any
     * normal component is dropped. Each axis is shrunk until the moved box, sunk by the larger of
     * the probe and the step height, still hits something. The diagonal is then shrunk on both
     * axes together, because each axis alone can have support while the corner has none.
     */
    private static class_243 adjustMovementForSneaking(class_1937 level, class_1657 player, class_238 box, class_243 movement, class_243 normal, class_2350 gravity) {
        class_243 axisA;
        class_243 axisB;
        switch (gravity.method_10166()) {
            case field_11048 -> {
                axisA = new class_243(0.0, 1.0, 0.0);
                axisB = new class_243(0.0, 0.0, 1.0);
            }
            case field_11052 -> {
                axisA = new class_243(1.0, 0.0, 0.0);
                axisB = new class_243(0.0, 0.0, 1.0);
            }
            case field_11051 -> {
                axisA = new class_243(1.0, 0.0, 0.0);
                axisB = new class_243(0.0, 1.0, 0.0);
            }
            default -> throw new IllegalStateException("Unknown gravity axis");
        }
        double a = movement.method_1026(axisA);
        double b = movement.method_1026(axisB);
        double maxStep = Math.max(SUPPORT_PROBE, player.method_49476());
        while (a != 0.0 && !hasSneakSupport(level, player, box, axisA.method_1021(a), normal, maxStep)) {
            a = reduceTowardZero(a);
        }
        while (b != 0.0 && !hasSneakSupport(level, player, box, axisB.method_1021(b), normal, maxStep)) {
            b = reduceTowardZero(b);
        }
        while (a != 0.0 && b != 0.0 && !hasSneakSupport(level, player, box, axisA.method_1021(a).method_1019(axisB.method_1021(b)), normal, maxStep)) {
            a = reduceTowardZero(a);
            b = reduceTowardZero(b);
        }
        return axisA.method_1021(a).method_1019(axisB.method_1021(b));
    }

    private static boolean hasSneakSupport(class_1937 level, class_1657 player, class_238 box, class_243 movement, class_243 normal, double supportDepth) {
        class_238 moved = box.method_997(movement).method_997(normal.method_22882().method_1021(supportDepth));
        return !level.method_52569(player, moved);
    }

    /**
     * Steps toward zero by SNEAK_EDGE_STEP and snaps to zero below it, so 0.12 becomes 0.07, then
     * 0.02, then 0.0, which ends the loops above.
     */
    private static double reduceTowardZero(double value) {
        if (Math.abs(value) < SNEAK_EDGE_STEP) {
            return 0.0;
        }
        return value - Math.copySign(SNEAK_EDGE_STEP, value);
    }

    /**
     * Reads the block 0.11 behind the contact point against the normal, meaning inside the block
     * under the feet rather than the air cell the contact point lies in.
     */
    private static float supportingSlipperiness(class_1937 level, class_243 contactPoint, class_243 normal) {
        class_243 insideSupport = contactPoint.method_1020(normal.method_1021(SUPPORT_PROBE + 0.055));
        class_2338 support = class_2338.method_49638(insideSupport);
        return level.method_8320(support).method_26204().method_9499();
    }
}
