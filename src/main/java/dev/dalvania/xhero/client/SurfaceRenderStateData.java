package dev.dalvania.xhero.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_243;

/**
 * Per-render-state surface data: the render normal of surface actors and whether the entity is
 * hidden from regular rendering.
 */
@Environment(EnvType.CLIENT)
public final class SurfaceRenderStateData {

    /**
     * Weak keys let a render state drop out of both maps once the renderer no longer holds it, so
     * entries never need explicit removal.
     */
    private static final Map<class_10017, class_243> NORMALS = new WeakHashMap<>();

    /**
     * Render states hidden from regular rendering: mobs and players drawn as decals, and mobs without
     * surface state while the local player is on a surface.
     */
    private static final Map<class_10017, Boolean> HIDDEN = new WeakHashMap<>();

    private SurfaceRenderStateData() {
    }

    /**
     * Must run on every state extraction: both maps are overwritten or cleared each call, so a
     * skipped call leaves the previous frame's hidden flag and normal in place.
     */
    public static void update(class_1297 entity, class_10017 state) {
        ClientMobSurfaceState mob = entity instanceof class_1308
                ? ClientMobSurfaceRegistry.get(entity.method_5667())
                : null;

        boolean onSurface = mob != null && ClientMobSurfaceRegistry.shouldRenderAsDecal(mob);
        boolean surfacePlayerDecal = entity instanceof class_1657
                && ClientSurfaceRegistry.get(entity.method_5667()) != null
                && ClientSurfaceRegistry.renderSurfaceActorsAsDecals();

        // A mob with no surface state is hidden while the local player is on a surface.
        boolean mobOutsideSurface = entity instanceof class_1308
                && ClientSurfaceRegistry.local() != null
                && mob == null;

        // Hidden entities lose their name and outline data.
        boolean hidden = onSurface || surfacePlayerDecal || mobOutsideSurface;
        // Hidden states are recorded before their per-state data is cleared, and the outline
        // colour is reset to 0 so an earlier highlight does not carry over.
        if (hidden) {
            HIDDEN.put(state, true);
            state.field_61823.clear();
            state.field_60160 = null;
            state.field_53337 = null;
            state.field_53338 = null;
            state.field_61821 = 0;
        } else {
            HIDDEN.remove(state);
        }

        class_243 normal = null;

        // A player's normal is used only when surface actors are drawn in full rather than as
        // decals; with decals on, no player gets a normal.
        if (entity instanceof class_1657) {
            if (!ClientSurfaceRegistry.renderSurfaceActorsAsDecals()) {
                ClientSurfaceState player = ClientSurfaceRegistry.get(entity.method_5667());
                if (player != null) {
                    normal = player.renderNormal();
                }
            }
        } else if (entity instanceof class_1308 && mob != null) {
            // A mob drawn as a decal keeps no normal, so a mob gets one only when it has surface
            // state and is not on the surface.
            if (!onSurface) {
                normal = mob.renderNormal();
            }
        }

        if (normal == null) {
            NORMALS.remove(state);
        } else {
            NORMALS.put(state, normal);
            // Any state with a normal also has its name data cleared, even when it is not hidden.
            state.field_61823.clear();
        }

        // Targeted visible mobs are drawn full-bright and highlighted.
        if (entity instanceof class_1308 && !hidden) {
            if (ClientSurfaceTargeting.isTargeted(entity.method_5667())) {
                state.field_61820 = 0xF000F0;
                state.field_61821 = 0xFFFFB347;
            }
        }
    }

    public static class_243 normal(class_10017 state) {
        return NORMALS.get(state);
    }

    public static boolean hidden(class_10017 state) {
        return HIDDEN.containsKey(state);
    }
}
