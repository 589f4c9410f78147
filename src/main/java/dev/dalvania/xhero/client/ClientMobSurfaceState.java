/*
 * Holds the client copy of one surface mob's server state and smooths it for rendering. update
 * restarts a 230 ms smoothstep turn from the currently rendered normal and up whenever the
 * revision or face changes. It also starts a 55 ms linear slide of the contact point from where it
 * was last drawn. While the mob is frozen, the pose getters return values pinned from the payload,
 * or latched from the first live value when the payload value is NaN, so the model stops
 * animating.
 */
package dev.dalvania.xhero.client;

import dev.dalvania.xhero.network.MobSurfaceStatePayload;
import dev.dalvania.xhero.surface.SurfaceMath;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public final class ClientMobSurfaceState {
    private static final long TURN_DURATION_MILLIS = 230L;
    private static final long POSITION_INTERPOLATION_MILLIS = 55L;

    private final UUID mobId;
    private final UUID ownerId;
    private int entityId;
    private boolean awake;
    private class_2350 normalDirection;
    private class_243 contactPoint;
    private class_243 up;
    private class_243 projectorOrigin;
    private class_243 projectorForward;
    private class_243 projectorUp;
    private class_243 snapshotPosition;
    private long revision;
    private class_243 turnFromNormal;
    private class_243 turnFromUp;
    private long turnStartedMillis;
    private class_243 positionFrom;
    private long positionStartedMillis;

    /**
     * NaN means no pinned value, and each matching getter fills it with the first value it
     * receives while frozen.
     */
    private float frozenAnimationAge = Float.NaN;
    private float frozenLimbProgress = Float.NaN;
    private float frozenLimbAmplitude = Float.NaN;
    private float frozenRelativeHeadYaw = Float.NaN;
    private float frozenPitch = Float.NaN;
    private float frozenBodyYaw = Float.NaN;

    public ClientMobSurfaceState(MobSurfaceStatePayload payload) {
        this.mobId = payload.mobId();
        this.ownerId = payload.ownerId();
        this.entityId = payload.entityId();
        this.awake = payload.awake();
        this.normalDirection = payload.normalDirection();
        this.contactPoint = payload.contactPoint();
        this.up = payload.up();
        this.projectorOrigin = payload.projectorOrigin();
        this.projectorForward = payload.projectorForward();
        this.projectorUp = payload.projectorUp();
        this.snapshotPosition = payload.snapshotPosition();
        this.revision = payload.revision();
        // turnStartedMillis and positionStartedMillis stay 0 here, so the first render shows the
        // target normal and contact point with no animation.
        this.turnFromNormal = SurfaceMath.vector(this.normalDirection);
        this.turnFromUp = this.up;
        this.positionFrom = this.contactPoint;
        applyFrozenPose(payload);
    }

    public void update(MobSurfaceStatePayload payload) {
        long now = System.currentTimeMillis();
        // Sampled before any field changes, so the new slide starts from the on-screen point even
        // if the previous slide had not finished.
        class_243 renderedPosition = renderContactPoint(now);

        // renderNormal and renderUp are read before normalDirection and up are overwritten, so an
        // interrupted turn continues from its current blend. A revision change alone also restarts
        // the turn, even on the same face.
        if (payload.revision() != revision || payload.normalDirection() != normalDirection) {
            turnFromNormal = renderNormal();
            turnFromUp = renderUp();
            turnStartedMillis = now;
        }

        // Waking clears the pinned pose, while any payload that leaves or keeps the mob frozen
        // pins it again, so a frozen pose can be revised while the mob stays frozen.
        if (awake != payload.awake()) {
            if (payload.awake()) {
                clearFrozenPose();
            } else {
                applyFrozenPose(payload);
            }
        } else if (!payload.awake()) {
            applyFrozenPose(payload);
        }

        this.entityId = payload.entityId();
        this.awake = payload.awake();
        this.normalDirection = payload.normalDirection();
        this.positionFrom = renderedPosition;
        this.contactPoint = payload.contactPoint();
        this.positionStartedMillis = now;
        this.up = payload.up();
        this.projectorOrigin = payload.projectorOrigin();
        this.projectorForward = payload.projectorForward();
        this.projectorUp = payload.projectorUp();
        this.snapshotPosition = payload.snapshotPosition();
        this.revision = payload.revision();
    }

    public UUID mobId() {
        return mobId;
    }

    public UUID ownerId() {
        return ownerId;
    }

    public int entityId() {
        return entityId;
    }

    public boolean awake() {
        return awake;
    }

    public class_243 up() {
        return up;
    }

    public class_243 projectorOrigin() {
        return projectorOrigin;
    }

    public class_243 projectorForward() {
        return projectorForward;
    }

    public class_243 projectorUp() {
        return projectorUp;
    }

    public class_243 snapshotPosition() {
        return snapshotPosition;
    }

    public class_2350 normalDirection() {
        return normalDirection;
    }

    public long revision() {
        return revision;
    }

    public class_243 renderContactPoint() {
        return renderContactPoint(System.currentTimeMillis());
    }

    public class_243 renderNormal() {
        class_243 target = SurfaceMath.vector(normalDirection);
        return SurfaceMath.safeNormalize(turnFromNormal.method_35590(target, turnProgress()), target);
    }

    public class_243 renderUp() {
        class_243 normal = renderNormal();
        class_243 blended = turnFromUp.method_35590(up, turnProgress());
        // The blended up is projected onto the plane of the blended normal so the two stay
        // perpendicular, with defaultForward of the target face passed as safeNormalize's second
        // argument.
        return SurfaceMath.safeNormalize(SurfaceMath.projectOnPlane(blended, normal), SurfaceMath.defaultForward(normalDirection));
    }

    /**
     * Each pose getter passes the live value through while awake. While frozen it returns the
     * pinned value, latching the argument on the first call if none is pinned, so later calls
     * return that same number.
     */
    public float animationAge(float currentAge) {
        if (awake) {
            return currentAge;
        }
        if (Float.isNaN(frozenAnimationAge)) {
            frozenAnimationAge = currentAge;
        }
        return frozenAnimationAge;
    }

    public float limbProgress(float currentProgress) {
        if (awake) {
            return currentProgress;
        }
        if (Float.isNaN(frozenLimbProgress)) {
            frozenLimbProgress = currentProgress;
        }
        return frozenLimbProgress;
    }

    public float limbAmplitude(float currentAmplitude) {
        if (awake) {
            return currentAmplitude;
        }
        if (Float.isNaN(frozenLimbAmplitude)) {
            frozenLimbAmplitude = currentAmplitude;
        }
        return frozenLimbAmplitude;
    }

    public float relativeHeadYaw(float currentYaw) {
        if (awake) {
            return currentYaw;
        }
        if (Float.isNaN(frozenRelativeHeadYaw)) {
            frozenRelativeHeadYaw = currentYaw;
        }
        return frozenRelativeHeadYaw;
    }

    public float pitch(float currentPitch) {
        if (awake) {
            return currentPitch;
        }
        if (Float.isNaN(frozenPitch)) {
            frozenPitch = currentPitch;
        }
        return frozenPitch;
    }

    public float bodyYaw(float currentBodyYaw) {
        if (awake) {
            return currentBodyYaw;
        }
        if (Float.isNaN(frozenBodyYaw)) {
            frozenBodyYaw = currentBodyYaw;
        }
        return frozenBodyYaw;
    }

    private void applyFrozenPose(MobSurfaceStatePayload payload) {
        this.frozenAnimationAge = payload.frozenAge();
        this.frozenLimbProgress = payload.frozenLimbProgress();
        this.frozenLimbAmplitude = payload.frozenLimbAmplitude();
        this.frozenRelativeHeadYaw = payload.frozenRelativeHeadYaw();
        this.frozenPitch = payload.frozenPitch();
        this.frozenBodyYaw = payload.frozenBodyYaw();
    }

    private void clearFrozenPose() {
        this.frozenAnimationAge = Float.NaN;
        this.frozenLimbProgress = Float.NaN;
        this.frozenLimbAmplitude = Float.NaN;
        this.frozenRelativeHeadYaw = Float.NaN;
        this.frozenPitch = Float.NaN;
        this.frozenBodyYaw = Float.NaN;
    }

    private float turnProgress() {
        // 0 means no turn was ever started, as right after construction, so the blend sits fully
        // on the target.
        if (turnStartedMillis == 0L) {
            return 1F;
        }
        float raw = class_3532.method_15363((System.currentTimeMillis() - turnStartedMillis) / (float) TURN_DURATION_MILLIS, 0F, 1F);
        // Smoothstep easing: 115 ms into the 230 ms turn, raw is 0.5 and the result is
        // 0.5*0.5*(3-1)=0.5, while raw 0.25 gives 0.15625, so the turn starts and ends slowly.
        return raw * raw * (3F - 2F * raw);
    }

    private class_243 renderContactPoint(long now) {
        if (positionStartedMillis == 0L) {
            return contactPoint;
        }

        // Linear blend: 22 ms after an update, progress is 22/55=0.4, so the point lies 40% of the
        // way from positionFrom to contactPoint, and from 55 ms on it sits on contactPoint.
        double progress = class_3532.method_15350((now - positionStartedMillis) / (double) POSITION_INTERPOLATION_MILLIS, 0D, 1D);
        return positionFrom.method_35590(contactPoint, progress);
    }
}
