/*
 * Draws registered surface mobs flattened onto a surface. For each state whose entity is still
 * loaded, it builds an outline render state and a plain one. Both are submitted through the entity
 * render dispatcher under a pose that maps the mob into the surface's right, up and normal axes.
 */
package dev.dalvania.xhero.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class SurfaceMobRenderer {
	private static final float SURFACE_DEPTH_SCALE = 0.055f;
	private static final int DRAWING_OUTLINE_COLOR = 0xFF8A4DFF;

	private SurfaceMobRenderer() {
	}

	public static void render(WorldRenderContext context) {
		class_310 minecraft = class_310.method_1551();
		if (minecraft.field_1687 == null || context.worldState().field_63082 == null) {
			return;
		}

		class_243 cameraPosition = context.worldState().field_63082.field_63078;
		for (ClientMobSurfaceState state : ClientMobSurfaceRegistry.all()) {
			class_1297 entity = minecraft.field_1687.method_8469(state.entityId());
			// Comparing method_5667 with the stored mobId skips the entity when its id now belongs
			// to a different mob.
			if (entity instanceof class_1308 mob && mob.method_5667().equals(state.mobId())) {
				renderMob(context, mob, state, cameraPosition);
			}
		}
	}

	private static void renderMob(
		WorldRenderContext context,
		class_1308 mob,
		ClientMobSurfaceState surfaceState,
		class_243 cameraPosition
	) {
		class_310 minecraft = class_310.method_1551();
		class_898 dispatcher = minecraft.method_1561();
		float partialTick = minecraft.method_61966().method_60637(false);
		class_10017 state = dispatcher.method_72977(mob, partialTick);
		prepareState(state, surfaceState);
		// The outline gets its own freshly extracted state, so the flags set on it do not change
		// the plain state that is drawn afterwards.
		class_10017 outlineState = createRenderState(dispatcher, mob, partialTick);
		prepareState(outlineState, surfaceState);
		outlineState.field_53333 = true;
		outlineState.field_61821 = DRAWING_OUTLINE_COLOR;
		if (outlineState instanceof class_10042 livingOutlineState) {
			livingOutlineState.field_53461 = true;
		}

		class_243 normal = surfaceState.renderNormal();
		class_243 up = surfaceState.renderUp();
		// right is up crossed with normal, normalized, which completes the basis; the origin is
		// lifted 0.035 units off the contact point along the normal.
		class_243 right = up.method_1036(normal).method_1029();
		class_243 origin = surfaceState.renderContactPoint().method_1019(normal.method_1021(0.035D));

		class_4587 poseStack = context.matrices();
		poseStack.method_22903();
		poseStack.method_22904(
			origin.field_1352 - cameraPosition.field_1352,
			origin.field_1351 - cameraPosition.field_1351,
			origin.field_1350 - cameraPosition.field_1350
		);
		poseStack.method_22907(surfaceRotation(right, up, normal));
		// Depth along the normal is squashed to 5.5%, which flattens the mob against the surface.
		poseStack.method_22905(1.0f, 1.0f, SURFACE_DEPTH_SCALE);
		poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0f));
		poseStack.method_22903();
		// The outline is enlarged by 3.5% in the surface plane only, inside its own push, so the
		// plain mob drawn after the pop uses the unscaled pose; the outline is submitted first.
		poseStack.method_22905(1.035f, 1.035f, 1.0f);
		dispatcher.method_72976(
			outlineState,
			context.worldState().field_63082,
			0.0D,
			0.0D,
			0.0D,
			poseStack,
			context.commandQueue()
		);
		poseStack.method_22909();
		dispatcher.method_72976(
			state,
			context.worldState().field_63082,
			0.0D,
			0.0D,
			0.0D,
			poseStack,
			context.commandQueue()
		);
		poseStack.method_22909();
	}

	private static class_10017 createRenderState(
		class_898 dispatcher,
		class_1308 mob,
		float partialTick
	) {
		class_897 renderer = dispatcher.method_3953(mob);
		class_10017 state = renderer.method_55269();
		renderer.method_62354(mob, state, partialTick);
		return state;
	}

	private static void prepareState(class_10017 state, ClientMobSurfaceState surfaceState) {
		state.field_53333 = false;
		state.field_53335 = false;
		// Every mob gets the same fixed light value, whatever its position.
		state.field_61820 = 15_728_880;
		state.field_61821 = 0;
		state.field_61823.clear();
		state.field_60160 = null;
		state.field_53337 = null;
		state.field_53338 = null;
		state.field_53336 = class_243.field_1353;
		// The animation age is taken from the surface state, which receives the extracted age as
		// its argument.
		state.field_53328 = surfaceState.animationAge(state.field_53328);

		if (state instanceof class_10042 livingState) {
			livingState.field_53461 = false;
			livingState.field_53446 = 180.0f;
			livingState.field_53447 = 0.0f;
			livingState.field_53448 = 0.0f;
			livingState.field_53463 = null;
			if (!surfaceState.awake()) {
				livingState.field_53451 = 0.0f;
			}
		}
	}

	private static Quaternionf surfaceRotation(class_243 right, class_243 up, class_243 normal) {
		Matrix3f matrix = new Matrix3f()
			.setColumn(0, vector(right))
			.setColumn(1, vector(up))
			.setColumn(2, vector(normal));
		// setFromNormalized expects orthonormal columns, so up and normal must be unit length and
		// perpendicular to each other; right is built perpendicular to both.
		return new Quaternionf().setFromNormalized(matrix);
	}

	private static Vector3f vector(class_243 vector) {
		return new Vector3f((float) vector.field_1352, (float) vector.field_1351, (float) vector.field_1350);
	}
}
