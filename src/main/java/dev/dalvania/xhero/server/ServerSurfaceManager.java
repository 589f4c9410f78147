/*
 * Keeps server-side surface state and the latest input in two maps keyed by player id, and runs
 * the mode's lifecycle. A toggle press activates the mode, moves the player to a different block
 * face, or ends it. Client movement predictions are checked in layers and either written into the
 * state or answered with a correction. Every server tick re-poses each surface player and
 * broadcasts their state. Joining players receive all current states, and disconnecting players
 * have their owned mobs frozen, are cleared from both maps and are announced as inactive.
 */
package dev.dalvania.xhero.server;

import dev.dalvania.xhero.XHeroSounds;
import dev.dalvania.xhero.network.SnapFeedbackPayload;
import dev.dalvania.xhero.network.SurfaceMovementPayload;
import dev.dalvania.xhero.network.SurfaceStatePayload;
import dev.dalvania.xhero.surface.SurfaceInput;
import dev.dalvania.xhero.surface.SurfaceMath;
import dev.dalvania.xhero.surface.SurfacePlayer;
import dev.dalvania.xhero.surface.SurfacePlayerPhysics;
import dev.dalvania.xhero.surface.SurfaceState;
import dev.dalvania.xhero.surface.SurfaceTargetFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

/** Owns authoritative wall-crawling state and tightly validates client predictions. */
public final class ServerSurfaceManager {
    /**
     * A key here is what isActive reports and what the entry points check first. Entries are added
     * only by activate and removed by deactivate or by the disconnect handler.
     */
    private static final Map<UUID, SurfaceState> STATES = new HashMap<>();
    /**
     * Holds the latest sanitized input for each player. It is seeded with SurfaceInput.NONE on
     * activation and updated only while a state exists.
     */
    private static final Map<UUID, SurfaceInput> INPUTS = new HashMap<>();

    private ServerSurfaceManager() {
    }

    /**
     * Registers the tick and connection handlers, then initializes the mob manager. Calling it
     * again would register every handler a second time.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(ServerSurfaceManager::tick);
        // The joining player gets one active payload for each current surface player.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            for (SurfaceState state : STATES.values()) {
                send(handler.field_14140, SurfaceStatePayload.active(state));
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.field_14140.method_5667();
            SurfaceState state = STATES.get(id);
            // Owned mobs are frozen before the state is dropped, so they still see the last
            // surface state. The player is saved on leaving, so its flag and gravity are restored.
            if (state != null) {
                ServerMobSurfaceManager.freezeOwnedForExit(handler.field_14140, state);
                ((SurfacePlayer) handler.field_14140).xhero$setSurfaceActive(false);
                handler.field_14140.method_5875(false);
            }
            // These steps run even when no state existed. Removing a missing key does nothing, and
            // the inactive broadcast still reaches everyone.
            STATES.remove(id);
            INPUTS.remove(id);
            broadcast(server, SurfaceStatePayload.inactive(id));
        });
        ServerMobSurfaceManager.initialize();
    }

    /**
     * The mob manager may consume the press first. With no state the player activates. Otherwise a
     * 12.0-long search from the surface origin along the surface look moves gravity to a different
     * block face, and a miss or the same face ends surface mode.
     */
    public static void toggle(class_3222 player) {
        if (ServerMobSurfaceManager.tryHandleSnap(player)) return;
        SurfaceState state = STATES.get(player.method_5667());
        if (state == null) {
            activate(player);
            return;
        }
        class_243 origin = snapOrigin(player);
        class_243 direction = snapLook(player);
        class_3965 hit = SurfaceTargetFinder.find(player, origin, direction, 12.0D);
        if (hit.method_17783() == class_239.class_240.field_1332
                && hit.method_17780() != state.normalDirection()) {
            changeGravity(player, state, hit, direction);
        } else {
            deactivate(player);
        }
    }

    /**
     * After storing, the client's flying flag is copied onto the abilities only when field_7478 is
     * set. method_7355 is called only when that flag actually changes.
     */
    public static void setInput(class_3222 player, SurfaceInput input) {
        if (!STATES.containsKey(player.method_5667())) return;
        SurfaceInput sanitized = input.sanitized();
        INPUTS.put(player.method_5667(), sanitized);

        boolean wants = player.method_31549().field_7478 && sanitized.flying();
        if (player.method_31549().field_7479 != wants) {
            player.method_31549().field_7479 = wants;
            player.method_7355();
        }
    }

    /**
     * Checks run from cheapest to most costly: sequence order, then revision and finite numbers,
     * then per-packet size limits, then a collision replay. Any failure after the sequence check
     * consumes the sequence and sends a correction. Only a move that passes every check overwrites
     * the state.
     */
    public static void acceptPrediction(class_3222 player, SurfaceMovementPayload payload) {
        SurfaceState state = STATES.get(player.method_5667());
        // Sequences must strictly increase. A repeated or older sequence is dropped without a
        // correction.
        if (state == null || payload.sequence() <= state.lastPredictionSequence()) return;

        // old/malformed/too-fast -> snap back
        // revision validation prevents stale predictions
        boolean malformed = payload.revision() != state.revision()
                || !finite(payload.contactPoint()) || !finite(payload.tangentVelocity())
                || !Double.isFinite(payload.normalVelocity()) || !Float.isFinite(payload.localYaw());
        if (malformed) {
            rejectPrediction(player, state, payload.sequence());
            return;
        }
        class_243 normal = state.normal();
        // The submitted move is split against the current normal. For example, normal (0, 1, 0)
        // and move (0.3, 0.05, 0) give a tangent part (0.3, 0, 0) and a normal part 0.05, and each
        // is checked against its own limit.
        class_243 submittedMove = payload.contactPoint().method_1020(state.contactPoint());
        class_243 tangentMove = SurfaceMath.projectOnPlane(submittedMove, normal);
        double normalMove = submittedMove.method_1026(normal);
        class_243 velocityTangent = SurfaceMath.projectOnPlane(payload.tangentVelocity(), normal);

        boolean excessive = tangentMove.method_1033() > SurfacePlayerPhysics.MAX_TANGENT_PACKET_DELTA
                || Math.abs(normalMove) > SurfacePlayerPhysics.MAX_NORMAL_PACKET_DELTA
                || velocityTangent.method_1033() > SurfacePlayerPhysics.MAX_TANGENT_PACKET_DELTA
                || Math.abs(payload.normalVelocity()) > SurfacePlayerPhysics.MAX_NORMAL_PACKET_DELTA;
        if (excessive) {
            rejectPrediction(player, state, payload.sequence());
            return;
        }

        class_3218 level = player.method_51469();
        // The old box is rebuilt from the stored contact point, so the physics replays the move
        // from where the server last accepted the player.
        class_238 oldBox = SurfacePlayerPhysics.surfaceBox(player, state.contactPoint(), state.normalDirection());
        class_243 finalMovement = SurfacePlayerPhysics.resolveMovement(
                player, level, oldBox, submittedMove, tangentMove, state.grounded(), normal
        );
        class_238 collisionBox = SurfacePlayerPhysics.surfaceBox(player, payload.contactPoint(), state.normalDirection());
        // Rejects the move if method_1027 of the gap between the replayed and submitted movement
        // exceeds 0.0025, or if the level rejects the box at the new contact point.
        if (finalMovement.method_1020(submittedMove).method_1027() > 0.0025D
                || !level.method_52569(player, collisionBox)) {
            rejectPrediction(player, state, payload.sequence());
            return;
        }

        // Grounded is recomputed here from the new box instead of being taken from the packet.
        state.setContactPoint(payload.contactPoint());
        state.setTangentVelocity(velocityTangent);
        state.setNormalVelocity(payload.normalVelocity());
        state.setLocalYaw(payload.localYaw());
        state.setGrounded(SurfacePlayerPhysics.isSupported(level, player, collisionBox, normal));
        state.setLastPredictionSequence(payload.sequence());
        SurfacePlayerPhysics.applyPose(player, state);
    }

    public static SurfaceState getState(UUID playerId) { return STATES.get(playerId); }

    public static boolean isActive(UUID playerId) { return STATES.containsKey(playerId); }

    /**
     * Surface players aim from the contact point moved out along the normal by 0.9 times
     * method_17682. For example, a value of 1.8 puts the origin 1.62 out from the surface.
     */
    public static class_243 snapOrigin(class_3222 player) {
        SurfaceState state = STATES.get(player.method_5667());
        if (state == null) return player.method_33571();
        return state.contactPoint().method_1019(state.normal().method_1021(player.method_17682() * 0.90D));
    }

    /**
     * Prefers the client's look vector and falls back to the heading built from base forward,
     * normal and yaw. Without both a state and an input it uses method_5828.
     */
    public static class_243 snapLook(class_3222 player) {
        SurfaceState state = STATES.get(player.method_5667());
        SurfaceInput input = INPUTS.get(player.method_5667());
        if (state == null || input == null) return player.method_5828(1.0F);
        class_243 fallback = SurfaceMath.heading(state.baseForward(), state.normal(), state.localYaw());
        return SurfaceMath.safeNormalize(input.lookForward(), fallback);
    }

    /**
     * A block hit gives the face normal and a contact point pushed out by BODY_GAP. A miss uses
     * field_11036 and method_73189 instead. The heading is the look projected onto the surface
     * plane, with defaultForward as the fallback.
     */
    private static void activate(class_3222 player) {
        class_243 origin = player.method_33571();
        class_243 direction = player.method_5828(1.0F);
        class_3965 hit = SurfaceTargetFinder.find(player, origin, direction, 12.0D);
        boolean fromBlock = hit.method_17783() == class_239.class_240.field_1332;
        class_2350 normalDirection = fromBlock ? hit.method_17780() : class_2350.field_11036;
        class_243 normal = SurfaceMath.vector(normalDirection);
        class_243 contact = fromBlock
                ? hit.method_17784().method_1019(normal.method_1021(SurfacePlayerPhysics.BODY_GAP))
                : player.method_73189();
        class_243 heading = SurfaceMath.safeNormalize(
                SurfaceMath.projectOnPlane(direction, normal),
                SurfaceMath.defaultForward(normalDirection)
        );

        SurfaceState state = new SurfaceState(player.method_5667(), normalDirection, contact, heading);
        class_238 box = SurfacePlayerPhysics.surfaceBox(player, contact, normalDirection);
        class_3218 level = player.method_51469();
        boolean grounded = SurfacePlayerPhysics.isSupported(level, player, box, normal);
        // Because && binds tighter than ||, activation fails if the level rejects the box, or if a
        // block was hit but the box is unsupported. A miss may activate unsupported.
        if (!level.method_52569(player, box) || fromBlock && !grounded) {
            player.method_7353(class_2561.method_43471("message.xhero.no_surface"), true);
            return;
        }

        // State and input are stored only after validation passes. Mob targets are cleared before
        // the player is posed and the state is broadcast.
        state.setGrounded(grounded);
        STATES.put(player.method_5667(), state);
        INPUTS.put(player.method_5667(), SurfaceInput.NONE);
        ServerMobSurfaceManager.clearIncompatibleTargets(level, player);
        player.method_5875(true);
        player.method_18799(class_243.field_1353);
        player.field_6017 = 0.0F;
        SurfacePlayerPhysics.applyPose(player, state);
        playSnap(player);
        broadcast(level.method_8503(), SurfaceStatePayload.active(state));
        sendSnapFeedback(player);
    }

    /**
     * Both maps are cleared before the exit search, so tick and packet handlers treat the player
     * as inactive from this point on.
     */
    private static void deactivate(class_3222 player) {
        SurfaceState state = STATES.get(player.method_5667());
        if (state == null) return;

        ServerMobSurfaceManager.freezeOwnedForExit(player, state);
        STATES.remove(player.method_5667());
        INPUTS.remove(player.method_5667());

        class_243 exit = findExitPosition(player, state);
        ((SurfacePlayer) player).xhero$setSurfaceActive(false);
        player.method_5875(false);
        player.method_24830(false);
        player.method_18799(class_243.field_1353);
        player.field_6017 = 0.0F;
        // The player is moved to the exit with method_36454 and method_36455 unchanged, then given
        // an upright box at that point.
        player.field_13987.method_14363(exit.field_1352, exit.field_1351, exit.field_1350,
                player.method_36454(), player.method_36455());
        player.method_5857(standardBox(player, exit));
        playSnap(player);
        broadcast(player.method_51469().method_8503(), SurfaceStatePayload.inactive(player.method_5667()));
        sendSnapFeedback(player);
    }

    /**
     * Iterates over a copy because deactivate removes entries during the loop. Players missing
     * from the list are skipped and keep their state. Players failing method_5805 or matching
     * method_7325 leave surface mode.
     */
    private static void tick(MinecraftServer server) {
        for (SurfaceState state : new ArrayList<>(STATES.values())) {
            class_3222 player = server.method_3760().method_14602(state.playerId());
            if (player == null) continue;
            if (!player.method_5805() || player.method_7325()) {
                deactivate(player);
                continue;
            }

            // The pose is reapplied every tick from the stored state, and every surface player's
            // state goes to every online player each tick.
            SurfacePlayerPhysics.applyPose(player, state);

            // sync with all players
            broadcast(server, SurfaceStatePayload.active(state));
        }
    }

    /**
     * A face change needs both the level box check and support to pass. On failure the old state
     * stays and only a message is shown. Grounded is then set true because support was just
     * checked.
     */
    private static void changeGravity(class_3222 player, SurfaceState state, class_3965 hit, class_243 direction) {
        class_2350 newNormalDirection = hit.method_17780();
        class_243 newNormal = SurfaceMath.vector(newNormalDirection);
        class_243 newContact = hit.method_17784().method_1019(newNormal.method_1021(SurfacePlayerPhysics.BODY_GAP));
        class_238 box = SurfacePlayerPhysics.surfaceBox(player, newContact, newNormalDirection);
        class_3218 level = player.method_51469();
        if (!level.method_52569(player, box)
                || !SurfacePlayerPhysics.isSupported(level, player, box, newNormal)) {
            player.method_7353(class_2561.method_43471("message.xhero.no_surface"), true);
            return;
        }

        class_243 newForward = SurfaceMath.safeNormalize(
                SurfaceMath.projectOnPlane(direction, newNormal), SurfaceMath.defaultForward(newNormalDirection)
        );
        state.transition(newNormalDirection, newContact, newForward);
        state.setGrounded(true);
        SurfacePlayerPhysics.applyPose(player, state);
        playSnap(player);
        broadcast(level.method_8503(), SurfaceStatePayload.active(state));
        sendSnapFeedback(player);
    }

    /**
     * Builds an upright box of the player's width centred on the feet. With method_17681 0.6 and
     * method_17682 1.8 at (10, 64, 5), it spans (9.7, 64, 4.7) to (10.3, 65.8, 5.3).
     */
    private static class_238 standardBox(class_1657 player, class_243 feet) {
        double radius = player.method_17681() * 0.5D;
        return new class_238(
                feet.field_1352 - radius, feet.field_1351, feet.field_1350 - radius,
                feet.field_1352 + radius, feet.field_1351 + player.method_17682(), feet.field_1350 + radius
        );
    }

    /**
     * Starts from the contact point, shifted vertically according to the face and pushed out by
     * half the width plus 0.12. It then tries 9 pushes and 5 lifts of 0.25 each, pushes in the
     * outer loop, and returns the first box the level accepts. If all 45 fail, the player is told
     * and placed 2.25 further out without a check.
     */
    private static class_243 findExitPosition(class_3222 player, SurfaceState state) {
        class_243 normal = state.normal();
        class_243 base = state.contactPoint();
        double halfWidth = player.method_17681() * 0.5D;
        // field_11033 lowers by a full method_17682, field_11036 by nothing, and every other face
        // by half the width.
        double verticalOffset = switch (state.normalDirection()) {
            case field_11033 -> -player.method_17682();
            case field_11036 -> 0.0D;
            default -> -halfWidth;
        };
        base = new class_243(base.field_1352, base.field_1351 + verticalOffset, base.field_1350)
                .method_1019(normal.method_1021(halfWidth + 0.12D));

        class_3218 level = player.method_51469();
        for (int push = 0; push <= 8; push++) {
            for (int lift = 0; lift <= 4; lift++) {
                class_243 candidate = base.method_1019(normal.method_1021(push * 0.25D))
                        .method_1031(0.0D, lift * 0.25D, 0.0D);
                if (level.method_52569(player, standardBox(player, candidate))) return candidate;
            }
        }
        player.method_7353(class_2561.method_43471("message.xhero.no_exit"), true);
        return base.method_1019(normal.method_1021(2.25D));
    }

    /**
     * Recording the rejected sequence means later packets with the same or a lower sequence are
     * ignored. Re-posing from the unchanged state puts the player back before the correction goes
     * to that client only.
     */
    private static void rejectPrediction(class_3222 player, SurfaceState state, long sequence) {
        state.setLastPredictionSequence(sequence);
        SurfacePlayerPhysics.applyPose(player, state);
        send(player, SurfaceStatePayload.correction(state));
    }

    /**
     * A null vector counts as not finite, so it makes the prediction malformed.
     */
    private static boolean finite(class_243 vector) {
        return vector != null && Double.isFinite(vector.field_1352)
                && Double.isFinite(vector.field_1351) && Double.isFinite(vector.field_1350);
    }

    /**
     * Played at the player's current position with volume and pitch of 1.0.
     */
    static void playSnap(class_3222 player) {
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                XHeroSounds.FINGER_SNAP, class_3419.field_15248, 1.0F, 1.0F);
    }

    static void sendSnapFeedback(class_3222 player) {
        // Only sent to clients that registered the feedback channel.
        if (ServerPlayNetworking.canSend(player, SnapFeedbackPayload.ID)) {
            ServerPlayNetworking.send(player, SnapFeedbackPayload.CONFIRMED);
        }
    }

    /**
     * Includes the subject player. Each send is still filtered by canSend.
     */
    private static void broadcast(MinecraftServer server, SurfaceStatePayload payload) {
        for (class_3222 player : server.method_3760().method_14571()) send(player, payload);
    }

    /**
     * Players whose client cannot receive the surface state channel are skipped.
     */
    private static void send(class_3222 player, SurfaceStatePayload payload) {
        if (ServerPlayNetworking.canSend(player, SurfaceStatePayload.ID)) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
