/*
 * Holds the mutable per-player surface movement record: the face acting as ground, the contact
 * point, the heading basis and local yaw, and velocity split into tangent and normal parts.
 * Physics code reads and writes it through the SurfaceKinematicState getters and setters.
 * transition moves it onto a new face, resets motion and bumps the revision. A new state starts
 * grounded at revision 1.
 */
package dev.dalvania.xhero.surface;

import java.util.UUID;

import net.minecraft.class_2350;
import net.minecraft.class_243;

public final class SurfaceState implements SurfaceKinematicState {
    private final UUID playerId;
    private class_2350 normalDirection;
    private class_243 contactPoint;
    private class_243 baseForward;
    private float localYaw;
    private class_243 tangentVelocity = class_243.field_1353;
    private double normalVelocity;
    private boolean grounded;
    /**
     * Starts at 1 and is raised only by transition, so a changed value means the ground face or
     * contact was replaced.
     */
    private long revision;
    private long lastPredictionSequence;

    public SurfaceState(UUID playerId, class_2350 normalDirection, class_243 contactPoint, class_243 baseForward) {
        this.playerId = playerId;
        this.normalDirection = normalDirection;
        this.contactPoint = contactPoint;
        this.baseForward = baseForward;
        this.grounded = true;
        this.revision = 1L;
    }

    public UUID playerId() {
        return playerId;
    }

    @Override
    public class_2350 normalDirection() {
        return normalDirection;
    }

    /**
     * Built from normalDirection on every call rather than cached, so it cannot fall out of step
     * with transition.
     */
    @Override
    public class_243 normal() {
        return SurfaceMath.vector(normalDirection);
    }

    @Override
    public class_243 contactPoint() {
        return contactPoint;
    }

    @Override
    public class_243 baseForward() {
        return baseForward;
    }

    @Override
    public float localYaw() {
        return localYaw;
    }

    @Override
    public double normalVelocity() {
        return normalVelocity;
    }

    @Override
    public class_243 tangentVelocity() {
        return tangentVelocity;
    }

    @Override
    public boolean grounded() {
        return grounded;
    }

    public long revision() {
        return revision;
    }

    public long lastPredictionSequence() {
        return lastPredictionSequence;
    }

    @Override
    public void setContactPoint(class_243 contactPoint) {
        this.contactPoint = contactPoint;
    }

    @Override
    public void setLocalYaw(float localYaw) {
        // Yaw is stored wrapped by SurfaceMath.wrapDegrees whatever range the caller passes.
        this.localYaw = SurfaceMath.wrapDegrees(localYaw);
    }

    @Override
    public void setNormalVelocity(double normalVelocity) {
        this.normalVelocity = normalVelocity;
    }

    @Override
    public void setTangentVelocity(class_243 tangentVelocity) {
        this.tangentVelocity = tangentVelocity;
    }

    @Override
    public void setGrounded(boolean grounded) {
        this.grounded = grounded;
    }

    public void setLastPredictionSequence(long lastPredictionSequence) {
        this.lastPredictionSequence = lastPredictionSequence;
    }

    /**
     * The new base forward is desiredHeading turned about the new normal by the current local yaw,
     * then flattened onto the new plane, with the face's default forward as a fallback when the
     * flattened vector is too short. Velocity is zeroed, the state is marked grounded and the
     * revision goes up by one.
     */
    public void transition(class_2350 newNormal, class_243 newContact, class_243 desiredHeading) {
        class_243 newNormalVector = SurfaceMath.vector(newNormal);
        this.normalDirection = newNormal;
        this.contactPoint = newContact;
        class_243 transportedBasis = SurfaceMath.rotateAroundAxis(desiredHeading, newNormalVector, Math.toRadians(localYaw));
        this.baseForward = SurfaceMath.safeNormalize(
                SurfaceMath.projectOnPlane(transportedBasis, newNormalVector),
                SurfaceMath.defaultForward(newNormal)
        );
        this.tangentVelocity = class_243.field_1353;
        this.normalVelocity = 0.0;
        this.grounded = true;
        this.revision++;
    }
}
