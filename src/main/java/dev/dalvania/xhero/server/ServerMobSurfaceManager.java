package dev.dalvania.xhero.server;

import dev.dalvania.xhero.network.MobSurfaceBatchPayload;
import dev.dalvania.xhero.network.MobSurfaceStatePayload;
import dev.dalvania.xhero.surface.MobSurfaceState;
import dev.dalvania.xhero.surface.SurfaceMath;
import dev.dalvania.xhero.surface.SurfaceMob;
import dev.dalvania.xhero.surface.SurfacePhase;
import dev.dalvania.xhero.surface.SurfacePlayerPhysics;
import dev.dalvania.xhero.surface.SurfaceState;
import dev.dalvania.xhero.surface.SurfaceTargetFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1675;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/** Owns authoritative surface state of painted mobs: painting, releasing, waking, moving and freezing them. */
public final class ServerMobSurfaceManager {
    /**
     * Reach in blocks. Both the entity ray and the decal fallback use its square, 144, as their
     * distance bound.
     */
    private static final double SNAP_RANGE = 12.0D;
    /**
     * Widens each side of a surface mob's box by 0.42, so 0.84 in total along each axis.
     */
    private static final double DECAL_SELECTION_PADDING = 0.42D;
    private static final double AIR_FRICTION = 0.91D;
    /**
     * 0.6 × 0.91 = 0.546: a grounded mob keeps that share of its tangent speed each tick, an
     * airborne one 0.91.
     */
    private static final double GROUND_FRICTION = 0.6D * AIR_FRICTION;
    /**
     * Off support, the normal speed keeps 98% each tick after gravity.
     */
    private static final double VERTICAL_DRAG = 0.98D;
    /** A mob that finds no support for this many ticks (one second) goes back to its last supported frame. */
    private static final int MAX_UNSUPPORTED_TICKS = 20;

    /**
     * Keyed by mob UUID; an entry means the mob is painted onto a surface. UNSUPPORTED_TICKS only
     * holds keys that are also in STATES.
     */
    private static final Map<UUID, MobSurfaceState> STATES = new HashMap<>();
    private static final Map<UUID, Integer> UNSUPPORTED_TICKS = new HashMap<>();

    private ServerMobSurfaceManager() {
    }

    /**
     * Call once; each call registers the tick and join handlers again.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(ServerMobSurfaceManager::tick);
        // A joining client receives every mob state at once, as the tick only sends awake mobs.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> send(handler.field_14140,
                new MobSurfaceBatchPayload(STATES.values().stream().map(MobSurfaceStatePayload::active).toList())));
    }

    /**
     * Toggles the mob the player aims at, if it may. Returns false when there is no such mob, so the
     * player's own toggle goes on; a handled press, even a failed paint, returns true.
     */
    public static boolean tryHandleSnap(class_3222 player) {
        // Origin and look come from ServerSurfaceManager, so mob aim matches the player's own snap
        // aim.
        class_243 origin = ServerSurfaceManager.snapOrigin(player);
        class_243 look = ServerSurfaceManager.snapLook(player);
        class_1308 mob = targetedMob(player, origin, look);
        if (mob == null) return false;
        MobSurfaceState state = STATES.get(mob.method_5667());
        if (state == null) {
            paint(player, mob, look);
        } else {
            release(player, mob, state);
        }
        return true;
    }

    /**
     * Every awake mob owned by the player is frozen where it stands, projected from the player's
     * surface view; the client takes its exit capture when awake turns to asleep.
     */
    public static void freezeOwnedForExit(class_3222 player, SurfaceState playerState) {
        class_243 normal = playerState.normal();
        // The eye lies 0.90 × method_17682 out along the normal; a value of 1.8 puts it 1.62 from
        // the face.
        class_243 eye = playerState.contactPoint().method_1019(normal.method_1021(player.method_17682() * 0.90D));
        class_243 look = SurfaceMath.heading(playerState.baseForward(), normal, playerState.localYaw());
        for (MobSurfaceState state : STATES.values()) {
            // Only awake mobs of this player; asleep ones already hold a frozen projection.
            if (!state.awake() || !state.ownerId().equals(player.method_5667())) continue;
            class_1308 mob = find(player.method_51469(), state);
            if (mob == null) continue;
            // The state's own frame is passed back, so the mob stays where it is on the face and
            // only the view it is frozen from changes.
            state.freezeAt(state.normalDirection(), state.contactPoint(), state.up(), eye, look, normal, mob.method_73189());
            takeFrozenPose(mob, state);
            applyFlags(mob, state);
            // Sent at once to everyone, as the tick stops sending a mob once it is asleep.
            broadcast(player.method_51469().method_8503(), MobSurfaceStatePayload.active(state));
        }
    }

    /**
     * Mobs targeting the player from the other phase drop it. The player is already in the surface
     * manager's states here, but its SurfacePlayer flag is not set yet, so its phase is read from
     * the states.
     */
    public static void clearIncompatibleTargets(class_3218 level, class_3222 player) {
        boolean playerOnSurface = ServerSurfaceManager.isActive(player.method_5667());
        for (class_1297 entity : level.method_27909()) {
            if (entity instanceof class_1308 mob && mob.method_5968() == player && SurfacePhase.isSurface(mob) != playerOnSurface) {
                // Null goes through MobEntityMixin, which always lets clearing through.
                mob.method_5980(null);
            }
        }
    }

    /**
     * As ClientSurfaceTargeting on the client: the living mob along the look wins when the player
     * may toggle it, else the closest surface mob owned by the player whose grown box the look hits.
     */
    private static class_1308 targetedMob(class_3222 player, class_243 origin, class_243 look) {
        class_243 end = origin.method_1019(look.method_1021(SNAP_RANGE));
        // The search box is the ray's sweep grown by one block, and only living mobs count.
        class_3966 hit = class_1675.method_18075(player, origin, end,
                new class_238(origin, origin).method_18804(look.method_1021(SNAP_RANGE)).method_1014(1.0D),
                entity -> entity instanceof class_1308 mob && mob.method_5805(), SNAP_RANGE * SNAP_RANGE);
        // A mob on the ray that this player may not toggle falls through to the decal search
        // instead of ending it.
        if (hit != null && hit.method_17782() instanceof class_1308 mob && canToggle(player, mob)) {
            return mob;
        }

        class_1308 closest = null;
        // Starting at 144 keeps decals beyond reach out. With a strict less-than, the first of
        // equally distant mobs wins, and HashMap order decides which is first.
        double closestDistanceSquared = SNAP_RANGE * SNAP_RANGE;
        for (MobSurfaceState state : STATES.values()) {
            if (!state.ownerId().equals(player.method_5667())) continue;
            class_1308 mob = find(player.method_51469(), state);
            if (mob == null) continue;
            Optional<class_243> boxHit = mob.method_5829().method_1014(DECAL_SELECTION_PADDING).method_992(origin, end);
            if (boxHit.isPresent() && origin.method_1025(boxHit.get()) < closestDistanceSquared) {
                closestDistanceSquared = origin.method_1025(boxHit.get());
                closest = mob;
            }
        }
        return closest;
    }

    /**
     * A mob with a state may only be toggled by its owner; one without a state only while the
     * player is off a surface.
     */
    private static boolean canToggle(class_3222 player, class_1308 mob) {
        MobSurfaceState state = STATES.get(mob.method_5667());
        if (state != null) {
            return state.ownerId().equals(player.method_5667());
        }
        // With no state, a player already on a surface cannot paint.
        return !ServerSurfaceManager.isActive(player.method_5667());
    }

    /**
     * Paints the mob onto the face behind it along the look, asleep, projected from the player's eye.
     * Without such a face the player is told and nothing changes.
     */
    private static void paint(class_3222 player, class_1308 mob, class_243 look) {
        // The search starts at the mob, raised by half of method_17682, not at the player, so the
        // face found lies behind the mob.
        class_3965 hit = SurfaceTargetFinder.find(player, mob.method_73189().method_1031(0.0D, mob.method_17682() * 0.5D, 0.0D), look, SNAP_RANGE);
        // A miss aborts before any state is stored; tryHandleSnap still returns true for the
        // press.
        if (hit.method_17783() != class_239.class_240.field_1332) {
            player.method_7353(class_2561.method_43471("message.xhero.no_surface"), true);
            return;
        }
        class_2350 normalDirection = hit.method_17780();
        // The contact sits BODY_GAP off the face along its normal.
        class_243 contact = hit.method_17784().method_1019(SurfaceMath.vector(normalDirection).method_1021(SurfacePlayerPhysics.BODY_GAP));
        // The view's up: perpendicular to the look, toward the sky; the state projects it into the face.
        class_243 right = SurfaceMath.safeNormalize(look.method_1036(new class_243(0.0D, 1.0D, 0.0D)), new class_243(1.0D, 0.0D, 0.0D));
        // A level look north, (0, 0, -1), gives right (1, 0, 0) and view up (0, 1, 0).
        class_243 viewUp = right.method_1036(look).method_1029();
        MobSurfaceState state = new MobSurfaceState(
                mob.method_5667(), player.method_5667(), mob.method_5628(), player.method_51469().method_27983(), normalDirection, contact,
                viewUp, false, player.method_33571(), look, viewUp, mob.method_73189(), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F
        );
        // The pose is taken before the mob is moved, so it is the one the mob had when painted.
        takeFrozenPose(mob, state);
        STATES.put(mob.method_5667(), state);
        UNSUPPORTED_TICKS.put(mob.method_5667(), 0);
        mob.method_5875(true);
        // move adds the entity's own velocity, so leftover motion is cleared before the first
        // tick.
        mob.method_18799(class_243.field_1353);
        followContact(mob, state);
        applyFlags(mob, state);
        finishSnap(player, MobSurfaceStatePayload.active(state));
    }

    /**
     * Puts the mob back in the world: at its snapshot position when its box is free there, else
     * out from the face.
     */
    private static void release(class_3222 player, class_1308 mob, MobSurfaceState state) {
        STATES.remove(state.mobId());
        UNSUPPORTED_TICKS.remove(state.mobId());
        mob.method_5875(false);
        class_243 snapshot = state.snapshotPosition();
        mob.method_30634(snapshot.field_1352, snapshot.field_1351, snapshot.field_1350);
        // When the box collides at the snapshot, the mob goes half of method_17681 plus 0.12 out
        // from the contact point; with 0.6 that is 0.42.
        if (!player.method_51469().method_52569(mob, mob.method_5829())) {
            class_243 out = state.contactPoint().method_1019(state.normal().method_1021(mob.method_17681() * 0.5D + 0.12D));
            mob.method_30634(out.field_1352, out.field_1351, out.field_1350);
        }
        applyFlags(mob, null);
        // The inactive payload makes clients drop the mob; they read only its ids.
        finishSnap(player, MobSurfaceStatePayload.inactive(state));
    }

    private static void finishSnap(class_3222 player, MobSurfaceStatePayload payload) {
        ServerSurfaceManager.playSnap(player);
        broadcast(player.method_51469().method_8503(), payload);
        ServerSurfaceManager.sendSnapFeedback(player);
    }

    private static void tick(MinecraftServer server) {
        List<MobSurfaceStatePayload> awake = new ArrayList<>();
        // A copy, because a state whose mob is gone is removed while iterating.
        for (MobSurfaceState state : new ArrayList<>(STATES.values())) {
            class_3218 level = server.method_3847(state.worldKey());
            class_1308 mob = level == null ? null : find(level, state);
            // A missing world, a missing or reused entity id, or a dead mob all drop the state,
            // and clients are told to drop theirs.
            if (mob == null || !mob.method_5805()) {
                STATES.remove(state.mobId());
                UNSUPPORTED_TICKS.remove(state.mobId());
                broadcast(server, MobSurfaceStatePayload.inactive(state));
                continue;
            }
            // The owner's phase is read from ServerSurfaceManager, not from its player flag.
            if (!state.awake() && ServerSurfaceManager.isActive(state.ownerId())) {
                state.setAwake(true);
                applyFlags(mob, state);
            }
            if (state.awake()) {
                move(level, mob, state);
                awake.add(MobSurfaceStatePayload.active(state));
            }
        }
        // No empty batch is sent, and one batch object goes to every player.
        if (!awake.isEmpty()) {
            for (class_3222 player : server.method_3760().method_14571()) send(player, new MobSurfaceBatchPayload(awake));
        }
    }

    /**
     * One tick of an awake mob on its face: its own velocity in the face plane and a pull toward the
     * face, moved with the host's collisions. Support is remembered; a second without it puts the
     * mob back onto its last supported frame.
     */
    private static void move(class_3218 level, class_1308 mob, MobSurfaceState state) {
        class_243 normal = state.normal();
        // The box is built from the state's contact point, not from the entity's current box.
        class_238 box = SurfacePlayerPhysics.surfaceBox(state.contactPoint(), state.normalDirection(), mob.method_17681(), mob.method_17682());
        double friction = state.grounded() ? GROUND_FRICTION : AIR_FRICTION;
        // Last tick's tangent velocity decays by friction, then the entity's own velocity,
        // projected onto the face plane, is added. Grounded, 0.2 decays to 0.1092 before that.
        class_243 tangent = state.tangentVelocity().method_1021(friction)
                .method_1019(SurfaceMath.projectOnPlane(mob.method_18798(), normal));
        double gravity = mob.method_45325(class_5134.field_49078);
        // Grounded, the normal speed is zero; off support, gravity is subtracted every tick,
        // pulling the mob toward the face.
        double normalVelocity = state.grounded() ? 0.0D : state.normalVelocity() - gravity;
        class_243 requested = tangent.method_1019(normal.method_1021(normalVelocity));
        class_243 resolved = class_1297.method_20736(mob, requested, box, level, Collections.emptyList());
        state.setContactPoint(state.contactPoint().method_1019(resolved));
        // Only what the collisions let through is kept, so a blocked direction loses its speed.
        state.setTangentVelocity(SurfaceMath.projectOnPlane(resolved, normal));
        // Support is tested at the box after the move, not before.
        boolean grounded = SurfacePlayerPhysics.isSupported(level, mob, box.method_997(resolved), normal);
        state.setGrounded(grounded);
        if (grounded) {
            state.setNormalVelocity(0.0D);
            state.rememberSupport();
            UNSUPPORTED_TICKS.put(state.mobId(), 0);
        } else {
            state.setNormalVelocity(resolved.method_1026(normal) * VERTICAL_DRAG);
            // merge starts the count at 1 when the mob has no entry.
            int unsupported = UNSUPPORTED_TICKS.merge(state.mobId(), 1, Integer::sum);
            // After 20 unsupported ticks the mob goes back to its last supported frame and the
            // count restarts.
            if (unsupported >= MAX_UNSUPPORTED_TICKS) {
                state.transition(state.lastSupportedNormalDirection(), state.lastSupportedContactPoint(), state.lastSupportedUp());
                UNSUPPORTED_TICKS.put(state.mobId(), 0);
            }
        }
        // Motion is kept in the state, so the entity's own velocity is taken only once.
        mob.method_18799(class_243.field_1353);
        followContact(mob, state);
    }

    /** The entity stands on the contact point with a box raised along the face normal. */
    private static void followContact(class_1308 mob, MobSurfaceState state) {
        class_243 contact = state.contactPoint();
        mob.method_30634(contact.field_1352, contact.field_1351, contact.field_1350);
        // The box is set after the position, so the face box is the one left on the entity.
        mob.method_5857(SurfacePlayerPhysics.surfaceBox(contact, state.normalDirection(), mob.method_17681(), mob.method_17682()));
    }

    private static void takeFrozenPose(class_1308 mob, MobSurfaceState state) {
        // Head yaw is stored relative to the body yaw.
        state.setFrozenPose(mob.field_6012, mob.field_42108.method_48569(), mob.field_42108.method_48566(),
                class_3532.method_15393(mob.method_5791() - mob.field_6283), mob.method_36455(), mob.field_6283);
    }

    /** A null state clears the flags. */
    private static void applyFlags(class_1308 mob, MobSurfaceState state) {
        ((SurfaceMob) mob).xhero$setSurfaceMob(state != null);
        ((SurfaceMob) mob).xhero$setSurfaceFrozen(state != null && !state.awake());
    }

    /** The entity id may have been reused; the UUID check rejects a different entity at that id. */
    private static class_1308 find(class_3218 level, MobSurfaceState state) {
        return level.method_8469(state.entityId()) instanceof class_1308 mob && mob.method_5667().equals(state.mobId()) ? mob : null;
    }

    private static void broadcast(MinecraftServer server, MobSurfaceStatePayload payload) {
        for (class_3222 player : server.method_3760().method_14571()) send(player, payload);
    }

    private static void send(class_3222 player, class_8710 payload) {
        // Players whose client cannot take this payload type are skipped.
        if (ServerPlayNetworking.canSend(player, payload.method_56479())) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
