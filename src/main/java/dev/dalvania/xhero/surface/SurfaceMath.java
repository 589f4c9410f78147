/*
 * Static vector helpers for placing a body on one face of an axis direction: turning a direction
 * into a vector, removing a normal component, normalizing with a fallback, picking a default
 * forward on a face, rotating a heading by a local yaw, and choosing the direction a vector most
 * points along.
 */
package dev.dalvania.xhero.surface;

import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3532;

public final class SurfaceMath {
    private static final double EPSILON = 1.0E-8D;

    private SurfaceMath() {
    }

    public static class_243 vector(class_2350 direction) {
        return new class_243(direction.method_10148(), direction.method_10164(), direction.method_10165());
    }

    public static class_243 projectOnPlane(class_243 vector, class_243 normal) {
        return vector.method_1020(normal.method_1021(vector.method_1026(normal)));
    }

    /**
     * Below 1e-8 the fallback is returned rather than calling method_1029 on a near-zero vector.
     */
    public static class_243 safeNormalize(class_243 vector, class_243 fallback) {
        return vector.method_1027() < EPSILON ? fallback : vector.method_1029();
    }

    public static class_243 defaultForward(class_2350 normalDirection) {
        class_243 normal = vector(normalDirection);
        // Faces whose normal has |y| above 0.9 use (0,0,-1) as the candidate, others use (0,1,0);
        // for example a normal of (1,0,0) picks (0,1,0). (1,0,0) is the last-resort fallback.
        class_243 candidate = Math.abs(normal.field_1351) > 0.9D
                ? new class_243(0.0D, 0.0D, -1.0D)
                : new class_243(0.0D, 1.0D, 0.0D);
        return safeNormalize(projectOnPlane(candidate, normal), new class_243(1.0D, 0.0D, 0.0D));
    }

    // Rodrigues' rotation formula; the axis is expected to be a unit vector.
    public static class_243 rotateAroundAxis(class_243 vector, class_243 axis, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return vector.method_1021(cos)
                .method_1019(axis.method_1036(vector).method_1021(sin))
                .method_1019(axis.method_1021(axis.method_1026(vector) * (1.0D - cos)));
    }

    public static class_243 heading(class_243 baseForward, class_243 normal, float localYawDegrees) {
        // The yaw is negated before conversion, so localYaw 90 rotates by -π/2 radians; a
        // degenerate result falls back to baseForward.
        return safeNormalize(rotateAroundAxis(baseForward, normal, Math.toRadians(-localYawDegrees)), baseForward);
    }

    public static class_2350 dominantDirection(class_243 vector, class_2350 excludedAxis) {
        // Components on the excluded axis count as 0 and ties favour x, then y. Example:
        // (0.3,-0.8,0.1) with the x axis excluded compares y 0.8 against z 0.1, and the negative y
        // selects field_11033.
        double x = excludedAxis.method_10166() == class_2350.class_2351.field_11048 ? 0.0D : Math.abs(vector.field_1352);
        double y = excludedAxis.method_10166() == class_2350.class_2351.field_11052 ? 0.0D : Math.abs(vector.field_1351);
        double z = excludedAxis.method_10166() == class_2350.class_2351.field_11051 ? 0.0D : Math.abs(vector.field_1350);
        if (x >= y && x >= z) {
            return vector.field_1352 >= 0.0D ? class_2350.field_11034 : class_2350.field_11039;
        }
        if (y >= z) {
            return vector.field_1351 >= 0.0D ? class_2350.field_11036 : class_2350.field_11033;
        }
        return vector.field_1350 >= 0.0D ? class_2350.field_11035 : class_2350.field_11043;
    }

    public static float wrapDegrees(float degrees) {
        return class_3532.method_15393(degrees);
    }
}
