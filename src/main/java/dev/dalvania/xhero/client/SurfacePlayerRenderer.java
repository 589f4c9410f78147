/*
 * Draws players that have a surface state as flattened figures on a surface, using the same
 * placement as the mob renderer. The figure's up axis comes from the player's yaw, and the model
 * is drawn in two passes from one prepared render state and one texture: an enlarged pass in
 * GLOW_COLOR followed by a pass in SKIN_COLOR. The local player is drawn only while the
 * controller's preview is on.
 */
package dev.dalvania.xhero.client;

import dev.dalvania.xhero.surface.SurfaceMath;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_898;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class SurfacePlayerRenderer {
	private static final float MODEL_SCALE = 0.9375f;
	private static final float SURFACE_DEPTH_SCALE = 0.055f;
	private static final int SKIN_COLOR = 0xE8FFFFFF;
	private static final int GLOW_COLOR = 0x384BCFFF;

	private SurfacePlayerRenderer() {
	}

	public static void render(WorldRenderContext context) {
		class_310 minecraft = class_310.method_1551();
		if (minecraft.field_1687 == null || context.worldState().field_63082 == null) {
			return;
		}

		class_243 cameraPosition = context.worldState().field_63082.field_63078;
		for (ClientSurfaceState state : ClientSurfaceRegistry.all()) {
			boolean local = minecraft.field_1724 != null && state.playerId().equals(minecraft.field_1724.method_5667());
			// The local player's surface figure is skipped unless preview is enabled.
			if (local && !ClientSurfaceController.isPreviewEnabled()) {
				continue;
			}
			class_1657 player = minecraft.field_1687.method_18470(state.playerId());
			if (player instanceof class_742 clientPlayer) {
				renderPlayer(context, clientPlayer, state, cameraPosition, local);
			}
		}
	}

	private static void renderPlayer(
		WorldRenderContext context,
		class_742 player,
		ClientSurfaceState surfaceState,
		class_243 cameraPosition,
		boolean local
	) {
		class_310 minecraft = class_310.method_1551();
		class_898 dispatcher = minecraft.method_1561();
		class_1007<class_742> renderer = dispatcher.method_74405(player);
		float partialTick = minecraft.method_61966().method_60637(false);
		class_10055 state = renderer.method_62425(player, partialTick);
		prepareState(state);

		class_243 normal = surfaceState.renderNormal();
		// The local player uses the controller's current yaw, while other players use the yaw
		// stored in their surface state; SurfaceMath.heading combines that yaw with the base
		// forward and the normal to give the up axis.
		float localYaw = local ? ClientSurfaceController.localYaw() : surfaceState.localYaw();
		class_243 up = SurfaceMath.heading(surfaceState.renderBaseForward(), normal, localYaw);
		// The right axis is the normalized cross product of up and normal, and the origin is
		// raised 0.035 units along the normal, as in the mob renderer.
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
		// Depth along the normal is squashed by the same 0.055 factor the mob renderer uses.
		poseStack.method_22905(1.0f, 1.0f, SURFACE_DEPTH_SCALE);
		poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0f));

		class_2960 texture = renderer.method_4216(state);
		// The glow pass is submitted before the skin pass; both passes share the texture and the
		// outer pose.
		submitGlow(context.commandQueue(), renderer, state, poseStack, texture);
		submitSkin(context.commandQueue(), renderer, state, poseStack, texture);
		poseStack.method_22909();
	}

	private static void prepareState(class_10055 state) {
		state.field_53333 = false;
		state.field_53461 = false;
		state.field_53542 = false;
		state.field_53335 = false;
		state.field_61823.clear();
		state.field_60160 = null;
		state.field_53337 = null;
		state.field_53338 = null;
		state.field_53525 = null;
		state.field_53446 = 180.0f;
		state.field_53447 = 0.0f;
		state.field_53448 = 0.0f;
		// The fixed light value here matches the one submitModel passes for every pass.
		state.field_61820 = 15_728_880;
		state.field_61821 = 0;
	}

	private static void submitGlow(
		class_11659 collector,
		class_1007<class_742> renderer,
		class_10055 state,
		class_4587 poseStack,
		class_2960 texture
	) {
		poseStack.method_22903();
		// Scaling only x and y by 1.045 widens the glow within the surface plane and leaves depth
		// unchanged.
		poseStack.method_22905(1.045f, 1.045f, 1.0f);
		applyVanillaModelTransform(poseStack, state.field_53453);
		submitModel(collector, renderer, state, poseStack, class_12249.method_76002(texture), GLOW_COLOR);
		poseStack.method_22909();
	}

	private static void submitSkin(
		class_11659 collector,
		class_1007<class_742> renderer,
		class_10055 state,
		class_4587 poseStack,
		class_2960 texture
	) {
		poseStack.method_22903();
		applyVanillaModelTransform(poseStack, state.field_53453);
		submitModel(collector, renderer, state, poseStack, class_12249.method_76000(texture), SKIN_COLOR);
		poseStack.method_22909();
	}

	/**
	 * Scales by the state's base scale, mirrors x and y, applies MODEL_SCALE, and then moves the
	 * model by -1.501 on y. Because the translation comes after the scales, it is measured in the
	 * scaled, mirrored space.
	 */
	private static void applyVanillaModelTransform(class_4587 poseStack, float baseScale) {
		poseStack.method_22905(baseScale, baseScale, baseScale);
		poseStack.method_22905(-1.0f, -1.0f, 1.0f);
		poseStack.method_22905(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
		poseStack.method_46416(0.0f, -1.501f, 0.0f);
	}

	private static void submitModel(
		class_11659 collector,
		class_1007<class_742> renderer,
		class_10055 state,
		class_4587 poseStack,
		class_1921 renderType,
		int color
	) {
		// Each pass is submitted with the fixed light value, the field_21444 overlay and the given
		// color.
		collector.method_73490(
			renderer.method_4038(),
			state,
			poseStack,
			renderType,
			15_728_880,
			class_4608.field_21444,
			color,
			null,
			0,
			null
		);
	}

	private static Quaternionf surfaceRotation(class_243 right, class_243 up, class_243 normal) {
		Matrix3f matrix = new Matrix3f()
			.setColumn(0, vector(right))
			.setColumn(1, vector(up))
			.setColumn(2, vector(normal));
		// Like the mob version, this assumes up and normal are unit length and perpendicular, so
		// that the three columns form a rotation.
		return new Quaternionf().setFromNormalized(matrix);
	}

	private static Vector3f vector(class_243 vector) {
		return new Vector3f((float) vector.field_1352, (float) vector.field_1351, (float) vector.field_1350);
	}
}
