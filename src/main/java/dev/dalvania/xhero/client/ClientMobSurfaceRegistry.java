/*
 * Keeps the client-side table of mobs placed on a surface, keyed by mob UUID and fed by
 * MobSurfaceStatePayload messages. An active payload creates or updates a ClientMobSurfaceState,
 * while an inactive one drops it and clears the entity's SurfaceMob flags. Each tick copies every
 * stored state back onto its live entity as SurfaceMob flags, and renderers read the table through
 * all, get and hasDecals.
 */
package dev.dalvania.xhero.client;

import dev.dalvania.xhero.network.MobSurfaceStatePayload;
import dev.dalvania.xhero.surface.SurfaceMob;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ClientMobSurfaceRegistry {
    /**
     * Unsynchronized HashMap, and all() returns its live values view, so a caller that iterates it
     * sees later changes.
     */
    private static final Map<UUID, ClientMobSurfaceState> STATES = new HashMap<>();

    private ClientMobSurfaceRegistry() {
    }

    public static void accept(MobSurfaceStatePayload payload) {
        if (payload.active()) {
            ClientMobSurfaceState old = STATES.get(payload.mobId());
            if (old == null) {
                STATES.put(payload.mobId(), new ClientMobSurfaceState(payload));
            } else {
                // Only the awake-to-frozen change is captured, and it must run before update
                // overwrites old.awake().
                if (old.awake() && !payload.awake()) {
                    SurfaceProjectionRenderer.captureExitMob(payload);
                }
                old.update(payload);
            }
        } else {
            // Removal does not depend on a stored state, so an inactive payload for an unknown mob
            // still clears that entity's flags.
            STATES.remove(payload.mobId());
            clearSurfaceFlags(payload.mobId(), payload.entityId());
        }
    }

    public static void acceptAll(Collection<MobSurfaceStatePayload> payloads) {
        for (MobSurfaceStatePayload payload : payloads) {
            accept(payload);
        }
    }

    public static Collection<ClientMobSurfaceState> all() {
        return STATES.values();
    }

    public static ClientMobSurfaceState get(UUID mobId) {
        return STATES.get(mobId);
    }

    public static boolean shouldRenderAsDecal(ClientMobSurfaceState state) {
        // Mobs are drawn as decals while the local player has no surface, while previewing,
        // or while the mob itself is frozen on its surface.
        return ClientSurfaceRegistry.local() == null || ClientSurfaceController.isPreviewEnabled() || !state.awake();
    }

    public static boolean hasDecals() {
        for (ClientMobSurfaceState state : STATES.values()) {
            if (shouldRenderAsDecal(state)) {
                return true;
            }
        }
        return false;
    }

    public static void tick(class_310 client) {
        // With no field_1687 the table is emptied, so states never carry over once field_1687 is
        // set again.
        if (client.field_1687 == null) {
            STATES.clear();
            return;
        }

        for (ClientMobSurfaceState state : STATES.values()) {
            class_1297 entity = client.field_1687.method_8469(state.entityId());
            // The UUID check skips an entity id that now belongs to another entity, and states
            // with no matching entity stay stored and are retried on the next tick.
            if (entity instanceof class_1308 mob && mob.method_5667().equals(state.mobId())) {
                SurfaceMob surfaceMob = (SurfaceMob) mob;
                surfaceMob.xhero$setSurfaceMob(true);
                surfaceMob.xhero$setSurfaceFrozen(!state.awake());
            }
        }
    }

    private static void clearSurfaceFlags(UUID mobId, int entityId) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }

        class_1297 entity = client.field_1687.method_8469(entityId);
        // Falls back to a UUID lookup when the payload's entity id is unknown or reused, so the
        // flags can still be cleared.
        if (entity == null || !entity.method_5667().equals(mobId)) {
            entity = client.field_1687.method_66347(mobId);
        }
        if (entity instanceof class_1308 mob) {
            SurfaceMob surfaceMob = (SurfaceMob) mob;
            surfaceMob.xhero$setSurfaceMob(false);
            surfaceMob.xhero$setSurfaceFrozen(false);
        }
    }
}
