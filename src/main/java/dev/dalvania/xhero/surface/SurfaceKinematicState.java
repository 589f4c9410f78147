/*
 * Read and write access to a body's frame on a face (normal, contact point, base forward, local
 * yaw) and its motion split into tangent and normal velocity plus a grounded flag.
 */
package dev.dalvania.xhero.surface;

import net.minecraft.class_2350;
import net.minecraft.class_243;

public interface SurfaceKinematicState {
    class_2350 normalDirection();

    class_243 normal();

    class_243 contactPoint();

    class_243 baseForward();

    float localYaw();

    class_243 tangentVelocity();

    double normalVelocity();

    boolean grounded();

    void setContactPoint(class_243 contactPoint);

    void setLocalYaw(float localYaw);

    void setTangentVelocity(class_243 tangentVelocity);

    void setNormalVelocity(double normalVelocity);

    void setGrounded(boolean grounded);
}
