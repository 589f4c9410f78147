/*
 * Carries one tick of movement input for surface motion; sanitized returns a copy with bounded,
 * finite values, and NONE is the idle input.
 */
package dev.dalvania.xhero.surface;

import net.minecraft.class_243;

public record SurfaceInput(float forward, float sideways, boolean sneak, boolean sprint, boolean jump,
                           boolean flying, float localYaw, class_243 lookForward) {
    public static final SurfaceInput NONE = new SurfaceInput(0.0F, 0.0F, false, false, false, false, 0.0F, class_243.field_1353);

    /**
     * A null or non-finite look becomes field_1353, and one whose method_1027 exceeds 1 goes
     * through method_1029; a non-finite yaw becomes 0, others are wrapped.
     */
    public SurfaceInput sanitized() {
        class_243 safeLook = finite(lookForward) ? lookForward : class_243.field_1353;
        if (safeLook.method_1027() > 1.0D) {
            safeLook = safeLook.method_1029();
        }
        return new SurfaceInput(clamp(forward), clamp(sideways), sneak, sprint, jump, flying, Float.isFinite(localYaw) ? SurfaceMath.wrapDegrees(localYaw) : 0.0F, safeLook);
    }

    /**
     * Example: 2.5 becomes 1.0, -3 becomes -1.0, and NaN or infinity becomes 0.0.
     */
    private static float clamp(float value) {
        if (!Float.isFinite(value)) {
            return 0.0F;
        }
        return Math.max(-1.0F, Math.min(1.0F, value));
    }

    private static boolean finite(class_243 vector) {
        return vector != null && Double.isFinite(vector.field_1352) && Double.isFinite(vector.field_1351) && Double.isFinite(vector.field_1350);
    }
}
