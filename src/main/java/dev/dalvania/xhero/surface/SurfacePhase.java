/*
 * Decides from the SurfacePlayer and SurfaceMob flags whether an entity is on a surface or frozen
 * there, and whether two entities may interact.
 */
package dev.dalvania.xhero.surface;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

public final class SurfacePhase {
    private SurfacePhase() {
    }

    public static boolean isSurface(class_1297 entity) {
        // Only class_1657 instances are checked through SurfacePlayer and only class_1308 through
        // SurfaceMob; any other entity is not surface.
        if (entity instanceof class_1657 player && player instanceof SurfacePlayer surfacePlayer) {
            return surfacePlayer.xhero$isSurfaceActive();
        }
        if (entity instanceof class_1308 mob && mob instanceof SurfaceMob surfaceMob) {
            return surfaceMob.xhero$isSurfaceMob();
        }
        return false;
    }

    public static boolean isFrozen(class_1297 entity) {
        // The frozen flag counts only while the surface flag is also set.
        return entity instanceof class_1308 mob
                && mob instanceof SurfaceMob surfaceMob
                && surfaceMob.xhero$isSurfaceMob()
                && surfaceMob.xhero$isSurfaceFrozen();
    }

    public static boolean canInteract(class_1297 first, class_1297 second) {
        // Two class_1309 entities interact only when both or neither are surface, so a surface
        // player and an ordinary class_1309 do not; any other pair may.
        if (first instanceof class_1309 && second instanceof class_1309) {
            return isSurface(first) == isSurface(second);
        }
        return true;
    }
}
