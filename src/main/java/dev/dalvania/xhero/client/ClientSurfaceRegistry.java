/*
 * Keeps a client-side map from player UUID to ClientSurfaceState. SurfaceStatePayload packets feed
 * it through accept, and tick refreshes it once per client tick. An active payload creates or
 * updates a state, and an inactive one removes it. For the local player, these changes also start
 * or end look capture in ClientSurfaceController and fade PaintedWorldEffect in or out. Both
 * accept and tick push the surface frame and active flag onto the matching SurfacePlayer entity,
 * and clearSurfaceFlag turns the flag off on removal. Whether a UUID is in the map is what
 * isActive, local and renderSurfaceActorsAsDecals report.
 */
package dev.dalvania.xhero.client;

import dev.dalvania.xhero.network.SurfaceStatePayload;
import dev.dalvania.xhero.surface.SurfacePlayer;
import dev.dalvania.xhero.surface.SurfacePlayerPhysics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ClientSurfaceRegistry {
    /**
     * An entry exists only while the last payload for that player was active. The whole map is
     * cleared in tick whenever field_1687 is null.
     */
    private static final Map<UUID, ClientSurfaceState> STATES = new HashMap<>();

    private ClientSurfaceRegistry() {
    }

    public static void accept(SurfaceStatePayload payload) {
        class_310 client = class_310.method_1551();
        // With no local player entity yet, isLocal is false. A state created then keeps
        // localPrediction false and skips the local start-up below, although later payloads still
        // go through reconcileLocal once the entity exists.
        boolean isLocal = client.field_1724 != null
                && client.field_1724.method_5667().equals(payload.playerId());

        if (payload.active()) {
            ClientSurfaceState old = STATES.get(payload.playerId());
            if (old == null) {
                ClientSurfaceState created = new ClientSurfaceState(payload, isLocal);
                STATES.put(payload.playerId(), created);
                if (isLocal) {
                    // Warm the controller's previous-sample state immediately so its
                    // first active tick already has a stable look/effect reference.
                    ClientSurfaceController.beginLookCapture();
                    PaintedWorldEffect.transitionTo(true, payload.contactPoint());
                    SurfacePlayerPhysics.applyPose(client.field_1724, created);
                }
            } else if (isLocal) {
                // reconcileLocal returns true only for a correction, a new revision or a new
                // normal. Plain acknowledgements leave the predicted entity's pose untouched.
                if (old.reconcileLocal(payload) && client.field_1724 != null) {
                    SurfacePlayerPhysics.applyPose(client.field_1724, old);
                }
            } else {
                // Remote players take every snapshot, blending from where they are currently
                // drawn.
                old.updateRemote(payload);
            }

            // Runs for new and existing states alike. If the entity is not loaded yet, tick
            // applies the frame later once the lookup finds it.
            class_1657 surfaceEntity = client.field_1687 == null
                    ? null
                    : client.field_1687.method_18470(payload.playerId());
            if (surfaceEntity != null) {
                SurfacePlayer surfacePlayer = (SurfacePlayer) surfaceEntity;
                surfacePlayer.xhero$setSurfaceFrame(payload.normalDirection(), payload.contactPoint());
                surfacePlayer.xhero$setSurfaceActive(true);
            }
        } else {
            // Read before the entry is removed so the local exit can still use its contact point.
            // It is null when no active payload was seen first, and endLookCapture then receives
            // null.
            ClientSurfaceState previousState = STATES.get(payload.playerId());
            if (isLocal) {
                ClientSurfaceController.endLookCapture(previousState);
                // Use the last simulated contact point as the fade origin, falling back
                // to the player's position when no surface state is known.
                class_243 exitOrigin = previousState == null
                        ? client.field_1724.method_73189()
                        : previousState.contactPoint();
                PaintedWorldEffect.transitionTo(false, exitOrigin);
            }
            // Removal and flag clearing run even if no entry existed, so a repeated inactive
            // payload only clears the flag again.
            STATES.remove(payload.playerId());
            clearSurfaceFlag(payload.playerId());
        }
    }

    public static ClientSurfaceState get(UUID playerId) {
        return STATES.get(playerId);
    }

    public static ClientSurfaceState local() {
        class_310 client = class_310.method_1551();
        return client.field_1724 == null ? null : STATES.get(client.field_1724.method_5667());
    }

    public static Collection<ClientSurfaceState> all() {
        return STATES.values();
    }

    public static boolean isActive(UUID playerId) {
        return STATES.containsKey(playerId);
    }

    /**
     * Returns whether surface players should be drawn as painted-world decals. This is
     * always the case while the local player is not on a surface; while it is, only
     * when preview is enabled.
     */
    public static boolean renderSurfaceActorsAsDecals() {
        return local() == null || ClientSurfaceController.isPreviewEnabled();
    }

    /**
     * Called once per client tick. Without a world (field_1687 null), the painted effect is reset
     * and every state is dropped, so nothing from a previous world survives.
     */
    public static void tick(class_310 client) {
        if (client.field_1687 == null) {
            PaintedWorldEffect.reset();
            STATES.clear();
            return;
        }

        PaintedWorldEffect.tick();

        // The frame is re-applied every tick because a player entity can appear after its payload
        // arrived. States whose entity is not loaded are kept, not removed.
        for (ClientSurfaceState state : STATES.values()) {
            class_1657 player = client.field_1687.method_18470(state.playerId());
            if (player != null) {
                SurfacePlayer surfacePlayer = (SurfacePlayer) player;
                surfacePlayer.xhero$setSurfaceFrame(state.normalDirection(), state.contactPoint());
                surfacePlayer.xhero$setSurfaceActive(true);
            }
        }
    }

    /**
     * Does nothing when there is no world or the entity is not loaded; only the map entry is
     * removed in that case.
     */
    private static void clearSurfaceFlag(UUID playerId) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            class_1657 player = client.field_1687.method_18470(playerId);
            if (player != null) {
                ((SurfacePlayer) player).xhero$setSurfaceActive(false);
            }
        }
    }
}
