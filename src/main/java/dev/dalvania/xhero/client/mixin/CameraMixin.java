/*
 * Overrides the camera placement at the end of method_19321 while the field_1724 entity has a
 * local surface state. One of two modes is chosen. The first is a preview orbit around a point on
 * the surface, driven by ClientSurfaceController's preview yaw and pitch. The second is a
 * first-person view whose heading and pitch come from the controller's local yaw and pitch, taken
 * relative to the surface normal. Each mode produces a position, a forward vector and an up
 * vector. The position goes through the CameraAccessor invoker, and applyOrientation turns forward
 * and up into the rotation and the cached direction vectors.
 */
package dev.dalvania.xhero.client.mixin;

import dev.dalvania.xhero.client.ClientSurfaceController;
import dev.dalvania.xhero.client.ClientSurfaceRegistry;
import dev.dalvania.xhero.client.ClientSurfaceState;
import dev.dalvania.xhero.surface.SurfaceMath;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void xhero$surfaceCamera(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView,
                               float tickProgress, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        ClientSurfaceState state = ClientSurfaceRegistry.local();
        // Because this runs at TAIL, the vanilla placement is computed first and then replaced.
        // Any other focused entity, or a missing surface state, leaves that placement untouched.
        if (state == null || client.field_1724 == null || focusedEntity != client.field_1724) return;

        class_243 normal = state.renderNormal();
        class_243 position;
        class_243 forward;
        class_243 up;
        if (ClientSurfaceController.isPreviewEnabled()) {
            // Preview uses the axis vector of normalDirection instead of renderNormal.
            normal = SurfaceMath.vector(state.normalDirection());
            class_243 tangentForward = ClientSurfaceController.tangentForward(state);
            class_243 right = tangentForward.method_1036(normal).method_1029();
            // Orbit target sits half the player height along the surface's tangent axis, just off the surface.
            class_243 contact = state.renderContactPoint().method_1019(tangentForward.method_1021(client.field_1724.method_17682() * 0.5)).method_1019(normal.method_1021(0.04));
            double yaw = Math.toRadians(ClientSurfaceController.previewYaw());
            double pitch = Math.toRadians(ClientSurfaceController.previewPitch());
            double pitchRadius = Math.cos(pitch);
            // The offset weights are cos(yaw)cos(pitch) on the normal, sin(yaw)cos(pitch) on right
            // and sin(pitch) on tangentForward. So yaw 0 and pitch 0 put the camera 4.2 units
            // straight out along the normal, and pitch 90 swings it fully along tangentForward.
            class_243 offsetDirection = normal.method_1021(Math.cos(yaw) * pitchRadius).method_1019(right.method_1021(Math.sin(yaw) * pitchRadius)).method_1019(tangentForward.method_1021(Math.sin(pitch)));
            position = contact.method_1019(offsetDirection.method_1021(4.2));
            forward = contact.method_1020(position).method_1029();
            // Up is tangentForward projected onto the plane of forward, normalized through
            // SurfaceMath.safeNormalize with normal as its second argument.
            up = SurfaceMath.safeNormalize(SurfaceMath.projectOnPlane(tangentForward, forward), normal);
        } else {
            class_243 baseForward = SurfaceMath.heading(state.renderBaseForward(), normal, ClientSurfaceController.localYaw());
            double pitch = Math.toRadians(ClientSurfaceController.localPitch());
            // Positive pitch tilts forward toward the negative normal. At 0 degrees forward equals
            // baseForward, and at 90 degrees it is the negated normal.
            forward = baseForward.method_1021(Math.cos(pitch)).method_1020(normal.method_1021(Math.sin(pitch))).method_1029();
            class_243 side = baseForward.method_1036(normal).method_1029();
            // Up is rebuilt as the cross of side and forward, so it stays perpendicular to forward
            // at any pitch.
            up = side.method_1036(forward).method_1029();
            // First-person view always originates partway up the player, not at their feet.
            position = state.renderContactPoint().method_1019(normal.method_1021(client.field_1724.method_18381(client.field_1724.method_18376())));
        }
        class_4184 camera = (class_4184) (Object) this;
        CameraAccessor accessor = (CameraAccessor) this;
        accessor.xhero$setPos(position);
        applyOrientation(camera, accessor, forward, up);
    }

    private static void applyOrientation(class_4184 camera, CameraAccessor accessor, class_243 forward, class_243 up) {
        Vector3f horizontal = new Vector3f((float) forward.field_1352, (float) forward.field_1351, (float) forward.field_1350);
        Vector3f vertical = new Vector3f((float) up.field_1352, (float) up.field_1351, (float) up.field_1350);
        Vector3f right = new Vector3f(horizontal).cross(vertical).normalize();
        Vector3f viewBackward = new Vector3f(horizontal).negate();

        // Rotation built directly from the right/up/backward basis.
        Matrix3f inverseView = new Matrix3f().setColumn(0, right).setColumn(1, vertical).setColumn(2, viewBackward);
        // setFromNormalized expects unit, orthogonal columns. Right is normalized just above, and
        // both branches of the caller already deliver forward and up normalized and perpendicular.
        Quaternionf rotation = new Quaternionf().setFromNormalized(inverseView);
        camera.method_23767().set(rotation);

        // Keep the camera's cached direction vectors consistent with the new rotation.
        accessor.xhero$getHorizontalPlane().set(horizontal);
        accessor.xhero$getVerticalPlane().set(vertical);
        accessor.xhero$getDiagonalPlane().set(right).negate();
    }
}
