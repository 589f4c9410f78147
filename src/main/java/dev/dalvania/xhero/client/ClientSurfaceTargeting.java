/*
 * Recomputes each tick the single mob UUID that isTargeted and targetedMobId report, from the
 * crosshair entity or a 12-unit look ray. While the local player is on a surface, the ray starts
 * at its rendered contact point and uses ClientSurfaceController's look direction. Otherwise it
 * uses the player's own eye position and look vector. Ownership is checked against
 * ClientMobSurfaceRegistry on both paths.
 */
package dev.dalvania.xhero.client;

import dev.dalvania.xhero.surface.SurfaceMath;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Identifies the mob that toggle controls should target. A mob under the crosshair
 * takes precedence, then the closest surface mob owned by the local player along
 * the look ray.
 */
@Environment(EnvType.CLIENT)
public final class ClientSurfaceTargeting {
    private static final double RANGE = 12.0;
    private static final double DECAL_SELECTION_PADDING = 0.42;
    /**
     * Null when nothing is targeted. Because it is reset at the start of every tick, a mob stays
     * targeted only while it is found again each tick.
     */
    private static UUID targetedMobId;

    private ClientSurfaceTargeting() {
    }

    public static void tick(class_310 client) {
        targetedMobId = null;
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        // A mob under the crosshair ends the search at once if canToggle accepts it; otherwise the
        // ray search below still runs.
        if (client.field_1692 instanceof class_1308 mob && canToggle(client, mob)) {
            targetedMobId = mob.method_5667();
            return;
        }

        ClientSurfaceState local = ClientSurfaceRegistry.local();
        class_243 start;
        class_243 look;
        if (local == null) {
            start = client.field_1724.method_33571();
            look = client.field_1724.method_5828(1.0F);
        } else {
            class_243 normal = SurfaceMath.vector(local.normalDirection());
            // Raised from the rendered, not the snapshot, contact point along the surface normal
            // by a height taken from the player entity, so the ray matches what is drawn.
            start = local.renderContactPoint()
                    .method_1019(normal.method_1021(client.field_1724.method_18381(client.field_1724.method_18376())));
            look = ClientSurfaceController.lookForward(local);
        }

        class_243 end = start.method_1019(look.method_1021(RANGE));
        // Starts at RANGE squared, so only hits within 12 units count. A hit 5 units away (25)
        // replaces any farther one found before it.
        double closestDistanceSquared = RANGE * RANGE;

        for (ClientMobSurfaceState state : ClientMobSurfaceRegistry.all()) {
            // Only surface mobs owned by the local player can be targeted.
            if (!state.ownerId().equals(client.field_1724.method_5667())) continue;
            class_1297 entity = client.field_1687.method_8469(state.entityId());
            // Skips entries whose entity id does not resolve to a mob carrying the UUID the
            // registry expects.
            if (!(entity instanceof class_1308 mob) || !mob.method_5667().equals(state.mobId())) {
                continue;
            }

            // Padded by DECAL_SELECTION_PADDING, so a ray passing just beside the mob's box still
            // selects it.
            class_238 selection = mob.method_5829().method_1014(DECAL_SELECTION_PADDING);
            Optional<class_243> hit = selection.method_992(start, end);
            if (hit.isEmpty()) {
                continue;
            }

            double distanceSquared = start.method_1025(hit.get());
            if (distanceSquared < closestDistanceSquared) {
                closestDistanceSquared = distanceSquared;
                targetedMobId = mob.method_5667();
            }
        }
    }

    public static boolean isTargeted(UUID mobId) {
        return mobId != null && mobId.equals(targetedMobId);
    }

    public static UUID targetedMobId() {
        return targetedMobId;
    }

    private static boolean canToggle(class_310 client, class_1308 mob) {
        ClientMobSurfaceState state = ClientMobSurfaceRegistry.get(mob.method_5667());
        if (state != null) {
            return client.field_1724 != null && state.ownerId().equals(client.field_1724.method_5667());
        }
        // A mob with no surface state can be toggled only while the local player is not on a
        // surface.
        return ClientSurfaceRegistry.local() == null;
    }
}
