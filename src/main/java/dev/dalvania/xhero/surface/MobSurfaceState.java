/*
 * Holds the mutable surface frame of one mob tied to an owner: the face it rests on (normal
 * direction, contact point, and an up kept off the normal), a projector frame and snapshot
 * position, motion along and across the face, and a pose stored as six floats. transition and
 * freezeAt are the only calls that replace the normal direction and up, and the only ones that
 * increment revision; the plain setters and rememberSupport leave revision unchanged. The
 * last-supported triple copies the current frame at construction, in freezeAt and whenever a
 * caller invokes rememberSupport, so it can lag behind after a transition.
 */
package dev.dalvania.xhero.surface;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_5321;

public final class MobSurfaceState {
    private final UUID mobId;
    private final UUID ownerId;
    /**
     * Not final: setEntityId can replace it while mobId stays fixed.
     */
    private int entityId;
    private final class_5321<class_1937> worldKey;
    private class_2350 normalDirection;
    private class_243 contactPoint;
    private class_243 up;
    private boolean awake;
    private class_243 projectorOrigin;
    private class_243 projectorForward;
    private class_243 projectorUp;
    private class_243 snapshotPosition;
    /**
     * Copies of the frame taken by rememberSupport; transition does not update them.
     */
    private class_2350 lastSupportedNormalDirection;
    private class_243 lastSupportedContactPoint;
    private class_243 lastSupportedUp;
    /**
     * Starts at 1 and rises by one per transition or freezeAt, so comparing revisions reveals
     * frame changes but not setter updates.
     */
    private long revision;
    /**
     * Neither constructor assigns the velocities, so a new state begins with tangent velocity
     * field_1353 and normal velocity 0.0.
     */
    private class_243 tangentVelocity = class_243.field_1353;
    private double normalVelocity;
    private boolean grounded;
    /**
     * Pose values set together through setFrozenPose or the full constructor; the short
     * constructor passes 0.0F for each.
     */
    private float frozenAge;
    private float frozenLimbProgress;
    private float frozenLimbAmplitude;
    private float frozenRelativeHeadYaw;
    private float frozenPitch;
    private float frozenBodyYaw;

    public MobSurfaceState(UUID mobId, UUID ownerId, int entityId, class_5321<class_1937> worldKey, class_2350 normalDirection, class_243 contactPoint,
                           class_243 up, boolean awake) {
        // Delegates with projector origin field_1353, forward (0,0,-1), up (0,1,0), the contact
        // point as snapshot position and all six pose floats at zero.
        this(
                mobId, ownerId, entityId, worldKey, normalDirection, contactPoint, up, awake,
                class_243.field_1353,
                new class_243(0.0D, 0.0D, -1.0D),
                new class_243(0.0D, 1.0D, 0.0D),
                contactPoint,
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F
        );
    }

    public MobSurfaceState(UUID mobId, UUID ownerId, int entityId, class_5321<class_1937> worldKey, class_2350 normalDirection, class_243 contactPoint,
                           class_243 up, boolean awake, class_243 projectorOrigin, class_243 projectorForward, class_243 projectorUp,
                           class_243 snapshotPosition,
                           float frozenAge, float frozenLimbProgress, float frozenLimbAmplitude,
                           float frozenRelativeHeadYaw, float frozenPitch, float frozenBodyYaw) {
        this.mobId = mobId;
        this.ownerId = ownerId;
        this.entityId = entityId;
        this.worldKey = worldKey;
        this.normalDirection = normalDirection;
        this.contactPoint = contactPoint;
        // The given up goes through projectOnPlane against this face's normal; if safeNormalize
        // finds the result under its threshold, defaultForward for this face is used instead.
        this.up = SurfaceMath.safeNormalize(
                SurfaceMath.projectOnPlane(up, normal()),
                SurfaceMath.defaultForward(normalDirection)
        );
        this.awake = awake;
        this.projectorOrigin = projectorOrigin;
        // The forward falls back to (0,0,-1); the projector up is then projected against that
        // final forward, so these two assignments must stay in this order, with (0,1,0) as the up
        // fallback.
        this.projectorForward = SurfaceMath.safeNormalize(projectorForward, new class_243(0.0D, 0.0D, -1.0D));
        this.projectorUp = SurfaceMath.safeNormalize(
                SurfaceMath.projectOnPlane(projectorUp, this.projectorForward),
                new class_243(0.0D, 1.0D, 0.0D)
        );
        this.snapshotPosition = snapshotPosition;
        this.frozenAge = frozenAge;
        this.frozenLimbProgress = frozenLimbProgress;
        this.frozenLimbAmplitude = frozenLimbAmplitude;
        this.frozenRelativeHeadYaw = frozenRelativeHeadYaw;
        this.frozenPitch = frozenPitch;
        this.frozenBodyYaw = frozenBodyYaw;
        // A fresh state counts as grounded and supported by its starting frame.
        this.revision = 1L;
        this.grounded = true;
        this.lastSupportedNormalDirection = this.normalDirection;
        this.lastSupportedContactPoint = this.contactPoint;
        this.lastSupportedUp = this.up;
    }

    public UUID mobId() {
        return this.mobId;
    }

    public UUID ownerId() {
        return this.ownerId;
    }

    public int entityId() {
        return this.entityId;
    }

    public class_5321<class_1937> worldKey() {
        return this.worldKey;
    }

    public class_2350 normalDirection() {
        return this.normalDirection;
    }

    /**
     * Derived on each call from normalDirection, so it follows the current face without separate
     * storage.
     */
    public class_243 normal() {
        return SurfaceMath.vector(this.normalDirection);
    }

    public class_243 contactPoint() {
        return this.contactPoint;
    }

    public class_243 up() {
        return this.up;
    }

    public boolean awake() {
        return this.awake;
    }

    public class_243 projectorOrigin() {
        return this.projectorOrigin;
    }

    public class_243 projectorForward() {
        return this.projectorForward;
    }

    public class_243 projectorUp() {
        return this.projectorUp;
    }

    public class_243 snapshotPosition() {
        return this.snapshotPosition;
    }

    public long revision() {
        return this.revision;
    }

    public double normalVelocity() {
        return this.normalVelocity;
    }

    public class_243 tangentVelocity() {
        return this.tangentVelocity;
    }

    public boolean grounded() {
        return this.grounded;
    }

    public float frozenAge() {
        return this.frozenAge;
    }

    public float frozenLimbProgress() {
        return this.frozenLimbProgress;
    }

    public float frozenLimbAmplitude() {
        return this.frozenLimbAmplitude;
    }

    public float frozenRelativeHeadYaw() {
        return this.frozenRelativeHeadYaw;
    }

    public float frozenPitch() {
        return this.frozenPitch;
    }

    public float frozenBodyYaw() {
        return this.frozenBodyYaw;
    }

    public class_2350 lastSupportedNormalDirection() {
        return this.lastSupportedNormalDirection;
    }

    public class_243 lastSupportedContactPoint() {
        return this.lastSupportedContactPoint;
    }

    public class_243 lastSupportedUp() {
        return this.lastSupportedUp;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setContactPoint(class_243 contactPoint) {
        this.contactPoint = contactPoint;
    }

    public void setAwake(boolean awake) {
        this.awake = awake;
    }

    public void setNormalVelocity(double normalVelocity) {
        this.normalVelocity = normalVelocity;
    }

    public void setTangentVelocity(class_243 tangentVelocity) {
        this.tangentVelocity = tangentVelocity;
    }

    public void setGrounded(boolean grounded) {
        this.grounded = grounded;
    }

    /**
     * Snapshots the current frame as the last supported one; callers decide when the mob stands on
     * valid support.
     */
    public void rememberSupport() {
        this.lastSupportedNormalDirection = this.normalDirection;
        this.lastSupportedContactPoint = this.contactPoint;
        this.lastSupportedUp = this.up;
    }

    public void setFrozenPose(float age, float limbProgress, float limbAmplitude, float relativeHeadYaw, float pitch, float bodyYaw) {
        this.frozenAge = age;
        this.frozenLimbProgress = limbProgress;
        this.frozenLimbAmplitude = limbAmplitude;
        this.frozenRelativeHeadYaw = relativeHeadYaw;
        this.frozenPitch = pitch;
        this.frozenBodyYaw = bodyYaw;
    }

    /**
     * Moves the mob to a new face: up is recomputed against the new normal as in the constructor,
     * motion is cleared so old velocity does not carry over, grounded becomes false and revision
     * rises. The last-supported frame and the awake flag are left as they were.
     */
    public void transition(class_2350 normalDirection, class_243 contactPoint, class_243 desiredUp) {
        class_243 normal = SurfaceMath.vector(normalDirection);
        this.normalDirection = normalDirection;
        this.contactPoint = contactPoint;
        this.up = SurfaceMath.safeNormalize(
                SurfaceMath.projectOnPlane(desiredUp, normal),
                SurfaceMath.defaultForward(normalDirection)
        );
        this.tangentVelocity = class_243.field_1353;
        this.normalVelocity = 0.0D;
        this.grounded = false;
        this.revision++;
    }

    /**
     * Pins the mob to a frame and projector in one step: the same up and projector handling as the
     * constructor, velocities cleared, grounded set, awake cleared, then rememberSupport captures
     * the new frame before revision is incremented.
     */
    public void freezeAt(class_2350 normalDirection, class_243 contactPoint, class_243 desiredUp, class_243 projectorOrigin,
                         class_243 projectorForward, class_243 projectorUp, class_243 snapshotPosition) {
        class_243 normal = SurfaceMath.vector(normalDirection);
        this.normalDirection = normalDirection;
        this.contactPoint = contactPoint;
        this.up = SurfaceMath.safeNormalize(
                SurfaceMath.projectOnPlane(desiredUp, normal),
                SurfaceMath.defaultForward(normalDirection)
        );
        this.projectorOrigin = projectorOrigin;
        this.projectorForward = SurfaceMath.safeNormalize(projectorForward, new class_243(0.0D, 0.0D, -1.0D));
        this.projectorUp = SurfaceMath.safeNormalize(
                SurfaceMath.projectOnPlane(projectorUp, this.projectorForward),
                new class_243(0.0D, 1.0D, 0.0D)
        );
        this.snapshotPosition = snapshotPosition;
        this.tangentVelocity = class_243.field_1353;
        this.normalVelocity = 0.0D;
        this.grounded = true;
        this.awake = false;
        rememberSupport();
        this.revision++;
    }
}
