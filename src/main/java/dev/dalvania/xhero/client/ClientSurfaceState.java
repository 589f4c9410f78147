/*
 * Holds one player's surface frame (normal direction, contact point, base forward, local yaw) from
 * server snapshots. It also holds the velocities and grounded flag that the shared
 * SurfaceKinematicState simulation writes during local prediction. Next to this it keeps
 * presentation state: a change of revision or normal starts a 230 ms smoothstep turn from the
 * rendered normal and forward, and each new contact point starts a 55 ms linear blend from the
 * rendered position. updateRemote and recordPredictedMovement both feed recordMovement, which
 * drives walkAnimationProgress and walkAnimationAmount. All timing uses System.currentTimeMillis,
 * and a start time of 0 means no transition has run.
 */
package dev.dalvania.xhero.client;

import dev.dalvania.xhero.network.SurfaceStatePayload;
import dev.dalvania.xhero.surface.SurfaceKinematicState;
import dev.dalvania.xhero.surface.SurfaceMath;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Client-side view of a surface player's most recent simulation snapshot.
 * Remote players render through interpolated normal, position and facing;
 * the local player additionally reconciles authoritative corrections.
 */
@Environment(EnvType.CLIENT)
public final class ClientSurfaceState implements SurfaceKinematicState {
    /**
     * Length of the turn in turnProgress: a new normal and forward are fully reached 230 ms after
     * applySnapshot starts the turn.
     */
    private static final long TURN_DURATION_MILLIS = 230L;
    /**
     * Length of the linear position blend; for example, 27.5 ms after a new contact point the
     * rendered position is halfway there.
     */
    private static final long POSITION_INTERPOLATION_MILLIS = 55L;

    private final UUID playerId;
    private final boolean localPrediction;

    // Shared simulation state, written via SurfaceKinematicState.
    private class_2350 normalDirection;
    private class_243 contactPoint;
    private class_243 baseForward;
    private float localYaw;
    private long revision;
    /**
     * Highest prediction sequence the server has acknowledged. It is only raised through Math.max,
     * so an older payload arriving late cannot lower it.
     */
    private long acknowledgedPrediction;
    private class_243 tangentVelocity = class_243.field_1353;
    private double normalVelocity;
    private boolean grounded = true;

    /**
     * Counter behind nextPredictionSequence; pre-increment makes the first value returned 1.
     */
    private long predictionSequence;

    /**
     * Normal and forward that were on screen when the current turn began. turnStartedMillis 0
     * means no turn has run, and turnProgress then reports 1.
     */
    private class_243 turnFromNormal;
    private class_243 turnFromForward;
    private long turnStartedMillis;
    /**
     * Rendered position when the latest position blend began. positionStartedMillis 0 means the
     * contact point is drawn directly.
     */
    private class_243 positionFrom;
    private long positionStartedMillis;

    // Walk animation cadence, persisted across packets.
    private float walkAnimationProgress;
    private float walkAnimationRate;
    private float walkAnimationAmount;
    /**
     * Time of the last recorded movement. 0 means none yet or cleared by a correction, and
     * walkAnimationAmount then returns 0.
     */
    private long lastMovementMillis;
    private long walkAnimationUpdatedMillis;
    /**
     * Time of the previous movement sample, moving or not; it is used for the interval in
     * updateRemote and recordPredictedMovement.
     */
    private long previousMovementMillis;

    public ClientSurfaceState(SurfaceStatePayload payload, boolean localPrediction) {
        this.playerId = payload.playerId();
        this.localPrediction = localPrediction;
        this.normalDirection = payload.normalDirection();
        this.contactPoint = payload.contactPoint();
        this.baseForward = payload.baseForward();
        this.localYaw = payload.localYaw();
        this.revision = payload.revision();
        this.acknowledgedPrediction = payload.acknowledgedPrediction();
        this.turnFromNormal = SurfaceMath.vector(this.normalDirection);
        this.turnFromForward = this.baseForward;
        // Zero start times make a new state draw its snapshot directly, with no turn or position
        // blend.
        this.turnStartedMillis = 0L;
        this.positionFrom = this.contactPoint;
        this.positionStartedMillis = 0L;
        // Both clocks are seeded at construction, so the first measured interval runs from
        // creation rather than from time 0.
        this.walkAnimationUpdatedMillis = System.currentTimeMillis();
        this.previousMovementMillis = this.walkAnimationUpdatedMillis;
    }

    public void updateRemote(SurfaceStatePayload payload) {
        long now = System.currentTimeMillis();
        double movementDistance = this.contactPoint.method_1022(payload.contactPoint());
        // The interval is clamped to 1..200 ms: a zero gap cannot divide by zero and a long gap
        // cannot shrink the speed toward nothing. For example, 0.2 units after 400 ms are treated
        // as 0.2 units per 200 ms.
        long movementInterval = Math.max(1L, Math.min(200L, now - this.previousMovementMillis));
        this.previousMovementMillis = now;
        // Near-zero moves are not recorded, so a standing player keeps the old lastMovementMillis
        // and the walk amount fades out in walkAnimationAmount.
        if (movementDistance > 0.0001) {
            recordMovement(movementDistance, movementInterval, now);
        }
        // Passed with correction false, so remote snapshots keep the walk state built up by
        // recordMovement.
        applySnapshot(payload, now, false);
    }

    /**
     * Reconciles the local prediction with a server snapshot. Snapshots with the same
     * revision and normal only update the acknowledged prediction; a correction or
     * changed state is applied (and returns true so the caller can re-apply the
     * corrected pose to the predicted entity).
     */
    public boolean reconcileLocal(SurfaceStatePayload payload) {
        // The acknowledgement is taken from every payload, including one that is otherwise ignored
        // below.
        this.acknowledgedPrediction = Math.max(this.acknowledgedPrediction, payload.acknowledgedPrediction());
        boolean hardSnapshot = payload.correction()
                || payload.revision() != this.revision
                || payload.normalDirection() != this.normalDirection;

        if (!hardSnapshot) {
            return false;
        }

        applySnapshot(payload, System.currentTimeMillis(), true);
        // After a hard snapshot, prediction resumes from rest and grounded on the new frame
        // instead of carrying velocity from the replaced one.
        this.tangentVelocity = class_243.field_1353;
        this.normalVelocity = 0.0;
        this.grounded = true;
        return true;
    }

    public void recordPredictedMovement(class_243 resolvedMovement) {
        long now = System.currentTimeMillis();
        // Same sampling as updateRemote, but the interval is clamped to 1..100 ms instead of
        // 1..200 ms.
        long movementInterval = Math.max(1L, Math.min(100L, now - this.previousMovementMillis));
        this.previousMovementMillis = now;
        // Only the part of the movement lying in the surface plane counts, so motion along the
        // normal does not advance the walk cycle.
        double tangentDistance = SurfaceMath.projectOnPlane(resolvedMovement, normal()).method_1033();
        if (tangentDistance > 0.0001) {
            recordMovement(tangentDistance, movementInterval, now);
        }
    }

    public long nextPredictionSequence() {
        return ++this.predictionSequence;
    }

    public long revision() {
        return this.revision;
    }

    public long acknowledgedPrediction() {
        return this.acknowledgedPrediction;
    }

    public boolean isLocalPrediction() {
        return this.localPrediction;
    }

    public UUID playerId() {
        return this.playerId;
    }

    @Override
    public class_2350 normalDirection() {
        return this.normalDirection;
    }

    @Override
    public class_243 normal() {
        // Builds a new vector from the stored direction on each call.
        return SurfaceMath.vector(this.normalDirection);
    }

    @Override
    public class_243 contactPoint() {
        return this.contactPoint;
    }

    public class_243 renderContactPoint() {
        return renderContactPoint(System.currentTimeMillis());
    }

    @Override
    public class_243 baseForward() {
        return this.baseForward;
    }

    @Override
    public float localYaw() {
        return this.localYaw;
    }

    @Override
    public class_243 tangentVelocity() {
        return this.tangentVelocity;
    }

    @Override
    public double normalVelocity() {
        return this.normalVelocity;
    }

    @Override
    public boolean grounded() {
        return this.grounded;
    }

    @Override
    public void setContactPoint(class_243 contactPoint) {
        // Starts a new position blend from wherever the player is drawn right now. Each simulation
        // step therefore restarts the 55 ms blend from the current on-screen point.
        long now = System.currentTimeMillis();
        this.positionFrom = renderContactPoint(now);
        this.contactPoint = contactPoint;
        this.positionStartedMillis = now;
    }

    @Override
    public void setLocalYaw(float localYaw) {
        this.localYaw = SurfaceMath.wrapDegrees(localYaw);
    }

    @Override
    public void setTangentVelocity(class_243 tangentVelocity) {
        this.tangentVelocity = tangentVelocity;
    }

    @Override
    public void setNormalVelocity(double normalVelocity) {
        this.normalVelocity = normalVelocity;
    }

    @Override
    public void setGrounded(boolean grounded) {
        this.grounded = grounded;
    }

    /**
     * Returns the interpolated presentation normal, not the current
     * authoritative/predicted simulation frame.
     */
    public class_243 renderNormal() {
        class_243 target = SurfaceMath.vector(this.normalDirection);
        float progress = turnProgress();
        // The target is the fallback for safeNormalize. This matters for a flip between opposite
        // normals, whose halfway blend is the zero vector.
        return SurfaceMath.safeNormalize(this.turnFromNormal.method_35590(target, progress), target);
    }

    public class_243 renderBaseForward() {
        class_243 normal = renderNormal();
        class_243 blended = this.turnFromForward.method_35590(this.baseForward, turnProgress());
        // Forward is blended with the same progress as the normal, then projected onto the
        // rendered normal's plane so it stays perpendicular mid-turn. The target direction's
        // default forward is the fallback.
        return SurfaceMath.safeNormalize(SurfaceMath.projectOnPlane(blended, normal), SurfaceMath.defaultForward(this.normalDirection));
    }

    public float walkAnimationProgress() {
        return walkAnimationProgress(System.currentTimeMillis());
    }

    public float walkAnimationAmount() {
        if (this.lastMovementMillis == 0L) {
            return 0.0F;
        }

        // The fade starts 75 ms after the last movement and lasts 180 ms. For example, at 165 ms
        // (165-75)/180 = 0.5, so fade is 0.5, smoothstep gives 0.5, and half the stored amount is
        // returned.
        float fade = 1.0F - class_3532.method_15363((System.currentTimeMillis() - this.lastMovementMillis - 75L) / 180.0F, 0.0F, 1.0F);
        fade = fade * fade * (3.0F - 2.0F * fade);
        return this.walkAnimationAmount * fade;
    }

    private void applySnapshot(SurfaceStatePayload payload, long now, boolean correction) {
        // Captured before any field changes, so the new position blend starts exactly where the
        // player was drawn.
        class_243 renderedPosition = renderContactPoint(now);

        // A turn restarts only when the revision or normal changes, and it starts from the
        // currently rendered frame so an interrupted turn continues without a jump. Same-revision
        // snapshots only move the position.
        if (payload.revision() != this.revision || payload.normalDirection() != this.normalDirection) {
            this.turnFromNormal = renderNormal();
            this.turnFromForward = renderBaseForward();
            this.turnStartedMillis = now;
        }

        this.normalDirection = payload.normalDirection();
        this.positionFrom = renderedPosition;
        this.contactPoint = payload.contactPoint();
        this.positionStartedMillis = now;
        this.baseForward = payload.baseForward();
        this.localYaw = payload.localYaw();
        this.revision = payload.revision();
        this.acknowledgedPrediction = Math.max(this.acknowledgedPrediction, payload.acknowledgedPrediction());
        if (correction) {
            // A reconciliation is not evidence that the player is walking; the
            // following predicted tick will rebuild weight only from real motion.
            this.lastMovementMillis = 0L;
        }
    }

    private void recordMovement(double movementDistance, long intervalMillis, long now) {
        // Progress is brought up to now at the old rate before the rate changes, keeping the cycle
        // continuous.
        this.walkAnimationProgress = walkAnimationProgress(now);
        this.walkAnimationUpdatedMillis = now;
        // Animation progress per millisecond, derived from distance per interval.
        float targetRate = (float) (movementDistance * 8.5 / intervalMillis);
        this.walkAnimationRate = class_3532.method_16439(0.45F, this.walkAnimationRate, targetRate);
        float normalizedStep = (float) (movementDistance * 50.0 / intervalMillis);
        // For example, 0.2 units in 50 ms gives targetRate 0.034 per ms and normalizedStep 0.2, so
        // targetAmount is 0.8. Any step of 0.25 units per 50 ms or more saturates at 1.
        float targetAmount = class_3532.method_15363(normalizedStep * 4.0F, 0.0F, 1.0F);
        this.walkAnimationAmount = class_3532.method_16439(0.45F, this.walkAnimationAmount, targetAmount);
        this.lastMovementMillis = now;
    }

    private float walkAnimationProgress(long now) {
        // Elapsed time is never negative, so a clock stepping backwards cannot run the cycle in
        // reverse.
        long elapsed = Math.max(0L, now - this.walkAnimationUpdatedMillis);
        return this.walkAnimationProgress + elapsed * this.walkAnimationRate;
    }

    private float turnProgress() {
        if (this.turnStartedMillis == 0L) {
            return 1.0F;
        }
        // Linear time over 230 ms eased with smoothstep 3t²-2t³. At 115 ms, t = 0.5 gives 0.5; at
        // 57.5 ms, t = 0.25 gives 0.15625.
        float raw = class_3532.method_15363((System.currentTimeMillis() - this.turnStartedMillis) / (float) TURN_DURATION_MILLIS, 0.0F, 1.0F);
        return raw * raw * (3.0F - 2.0F * raw);
    }

    private class_243 renderContactPoint(long now) {
        if (this.positionStartedMillis == 0L) {
            return this.contactPoint;
        }
        // Linear, unlike the turn; from 55 ms on, the result is the contact point itself.
        double progress = class_3532.method_15350((now - this.positionStartedMillis)
                / (double) POSITION_INTERPOLATION_MILLIS, 0.0, 1.0);
        return this.positionFrom.method_35590(this.contactPoint, progress);
    }
}
