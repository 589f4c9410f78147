/*
 * Draws a full-screen post-process effect that sweeps in or out from a world position, and
 * supplies its shader with the data it needs each frame. predictTransition can start the sweep
 * early: progress stays at 0 and the sweep is centred on screen until transitionTo confirms or
 * overrides it, and tick undoes a prediction that is still unconfirmed after two seconds. Within a
 * frame, captureFrame must run before updateUniformBuffer, because it sets the camera position,
 * inverse matrix, aspect ratio and screen origin that the uniform block carries.
 * updateUniformBuffer only records that progress reached 1, and tick ends the transition
 * afterwards, so a disabling sweep draws its final frame before the effect is removed. All state
 * is static and shared by every caller.
 */
package dev.dalvania.xhero.client;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.dalvania.xhero.XHeroMod;
import dev.dalvania.xhero.client.mixin.GameRendererInvoker;

import java.nio.ByteBuffer;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryStack;

@Environment(EnvType.CLIENT)
public final class PaintedWorldEffect {
	private static final class_2960 EFFECT_ID = XHeroMod.id("painted_world");
	private static final String UNIFORM_NAME = "XHeroData";
	private static final long TRANSITION_DURATION_NANOS = 1_800_000_000L;
	private static final long PREDICTION_TIMEOUT_NANOS = 2_000_000_000L;
	private static final float TRANSITION_DISTANCE_SCALE = 32.0f;
	/**
	 * The order of these fields must match createUniformData and the shader's XHeroData block: one
	 * matrix, then three vec4 values.
	 */
	private static final int UNIFORM_SIZE = new Std140SizeCalculator()
		.putMat4f()
		.putVec4()
		.putVec4()
		.putVec4()
		.get();

	/**
	 * Holds the post-processor id that was current when activate ran, so deactivate can restore
	 * it; it is null when none was set.
	 */
	private static class_2960 previousEffect;
	/**
	 * True while this effect id is installed on the renderer, which makes repeated activate or
	 * deactivate calls return early.
	 */
	private static boolean active;
	/**
	 * Holds the last state passed to transitionTo, which a timed-out prediction falls back to.
	 */
	private static boolean confirmedActive;
	private static boolean targetActive;
	private static boolean transitioning;
	private static boolean completionRendered;
	/**
	 * While this is set, transitionProgress returns 0, which freezes a predicted sweep until it is
	 * confirmed.
	 */
	private static boolean waitingForConfirmation;
	private static long transitionStartedNanos;
	private static boolean predictionPending;
	private static long predictionDeadlineNanos;
	private static class_243 transitionOrigin = class_243.field_1353;
	private static class_243 cameraPosition = class_243.field_1353;
	private static Matrix4f inverseViewProjection = new Matrix4f();
	private static float originScreenX = 0.5f;
	private static float originScreenY = 0.5f;
	/**
	 * When false, the next captureFrame projects transitionOrigin to the screen and sets this back
	 * to true, so the origin is computed once per transition.
	 */
	private static boolean screenOriginLocked;
	private static float aspectRatio = 1.0f;

	private PaintedWorldEffect() {
	}

	public static void predictTransition(boolean enabled, class_243 worldPosition) {
		predictionPending = true;
		predictionDeadlineNanos = System.nanoTime() + PREDICTION_TIMEOUT_NANOS;
		prepareTransition(enabled, worldPosition);
	}

	public static void transitionTo(boolean enabled, class_243 worldPosition) {
		// A confirmation counts only when it asks for the same target the prediction already
		// shows; otherwise a fresh transition starts from the new position.
		boolean confirmsPredictedTransition = predictionPending && targetActive == enabled;
		confirmedActive = enabled;
		predictionPending = false;
		predictionDeadlineNanos = 0L;
		// The sweep that is already showing keeps running, but its clock restarts on the next
		// rendered frame and the confirmed origin is projected again.
		if (confirmsPredictedTransition) {
			transitionOrigin = worldPosition;
			waitingForConfirmation = false;
			completionRendered = false;
			transitionStartedNanos = 0L;
			requestScreenOriginCapture();
			// Only an enabling confirmation activates the effect here; for a disabling one, tick
			// removes the effect after the sweep completes.
			if (enabled && !active) {
				activate();
			}
			return;
		}

		beginTransition(enabled, worldPosition);
	}

	public static void tick() {
		long now = System.nanoTime();
		// A prediction with no matching transitionTo within two seconds is undone: the target
		// returns to the confirmed state, and the effect is removed if that state is off.
		if (predictionPending && now >= predictionDeadlineNanos) {
			predictionPending = false;
			predictionDeadlineNanos = 0L;
			waitingForConfirmation = false;
			transitioning = false;
			completionRendered = false;
			transitionStartedNanos = 0L;
			targetActive = confirmedActive;
			if (!confirmedActive) {
				deactivate();
			}
		}

		// updateUniformBuffer sets this flag after it uploads progress 1, so the effect is removed
		// only after a finished frame has been drawn.
		if (completionRendered) {
			completionRendered = false;
			transitioning = false;
			transitionStartedNanos = 0L;
			if (!targetActive) {
				deactivate();
			}
		}
	}

	public static void reset() {
		confirmedActive = false;
		targetActive = false;
		transitioning = false;
		completionRendered = false;
		waitingForConfirmation = false;
		transitionStartedNanos = 0L;
		predictionPending = false;
		predictionDeadlineNanos = 0L;
		screenOriginLocked = false;
		deactivate();
	}

	public static void captureFrame(class_4184 camera, Matrix4f modelView, Matrix4f projection) {
		class_310 minecraft = class_310.method_1551();
		cameraPosition = camera.method_71156();
		// Projection times model-view maps camera-relative positions to clip space; the inverse of
		// this product is uploaded for the shader.
		Matrix4f viewProjection = new Matrix4f(projection).mul(modelView);
		inverseViewProjection = new Matrix4f(viewProjection).invert();
		// Width divided by height, with the height floored at 1 to avoid division by zero; 1920 by
		// 1080 gives about 1.78.
		aspectRatio = (float) minecraft.method_1522().field_1482
			/ Math.max(minecraft.method_1522().field_1481, 1);

		if (!screenOriginLocked) {
			class_243 relativeOrigin = transitionOrigin.method_1020(cameraPosition);
			Vector4f clip = new Vector4f(
				(float) relativeOrigin.field_1352,
				(float) relativeOrigin.field_1351,
				(float) relativeOrigin.field_1350,
				1.0f
			);
			viewProjection.transform(clip);
			// Points at or behind the camera have w near or below zero, so the origin falls back
			// to screen centre. Otherwise the value is mapped from -1..1 to 0..1; for example, x
			// 0.4 with w 2 gives 0.2 and then 0.6.
			if (clip.w > 0.0001f) {
				originScreenX = clip.x / clip.w * 0.5f + 0.5f;
				originScreenY = clip.y / clip.w * 0.5f + 0.5f;
			} else {
				originScreenX = 0.5f;
				originScreenY = 0.5f;
			}
			screenOriginLocked = true;
		}
	}

	public static void updateUniformBuffer(Map<String, GpuBuffer> uniformBuffers) {
		GpuBuffer buffer = uniformBuffers.get(UNIFORM_NAME);
		if (buffer == null || buffer.isClosed()) {
			return;
		}

		try (MemoryStack stack = MemoryStack.stackPush()) {
			float progress = transitionProgress();
			ByteBuffer data = createUniformData(stack, progress);
			// Buffers that cannot be written to are replaced by a writable uniform buffer
			if ((buffer.usage() & GpuBuffer.USAGE_COPY_DST) == 0) {
				GpuBuffer replacement = RenderSystem.getDevice().createBuffer(
					() -> "X Hero painted world dynamic uniforms",
					GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST,
					data
				);
				uniformBuffers.put(UNIFORM_NAME, replacement);
				buffer.close();
			} else {
				RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), data);
			}
			// This is marked only after the write, so tick never ends a transition whose last
			// frame was not uploaded.
			if (transitioning && progress >= 1.0f) {
				completionRendered = true;
			}
		}
	}

	private static float transitionProgress() {
		if (!transitioning) {
			return 1.0f;
		}

		if (waitingForConfirmation) {
			return 0.0f;
		}

		long now = System.nanoTime();
		// Zero means the transition has not started, so the clock begins at the first rendered
		// frame rather than at the call that started the transition.
		if (transitionStartedNanos == 0L) {
			transitionStartedNanos = now;
		}

		// Progress is the elapsed time divided by 1.8 seconds, clamped to 0..1; 0.9 seconds gives
		// 0.5.
		return class_3532.method_15363((now - transitionStartedNanos) / (float) TRANSITION_DURATION_NANOS, 0.0f, 1.0f);
	}

	private static ByteBuffer createUniformData(MemoryStack stack, float progress) {
		class_243 relativeOrigin = transitionOrigin.method_1020(cameraPosition);
		// Packs the block in the same order as UNIFORM_SIZE: the inverse view-projection; the
		// origin relative to the camera, with progress in w; the screen origin, a target flag and
		// the preset shader index; then the aspect ratio, a seconds clock that wraps every 100
		// seconds, a transitioning flag and the distance scale.
		return Std140Builder.onStack(stack, UNIFORM_SIZE)
			.putMat4f(inverseViewProjection)
			.putVec4(
				(float) relativeOrigin.field_1352,
				(float) relativeOrigin.field_1351,
				(float) relativeOrigin.field_1350,
				progress
			)
			.putVec4(
				originScreenX,
				originScreenY,
				targetActive ? 1.0f : 0.0f,
				SurfaceShaderConfig.preset().shaderIndex()
			)
			.putVec4(
				aspectRatio,
				(System.currentTimeMillis() % 100_000L) / 1_000.0f,
				transitioning ? 1.0f : 0.0f,
				TRANSITION_DISTANCE_SCALE
			)
			.get();
	}

	private static void beginTransition(boolean enabled, class_243 worldPosition) {
		targetActive = enabled;
		transitioning = true;
		completionRendered = false;
		waitingForConfirmation = false;
		transitionStartedNanos = 0L;
		transitionOrigin = worldPosition;

		requestScreenOriginCapture();

		if (!active) {
			activate();
		}
	}

	/**
	 * Unlike beginTransition, this fixes the screen origin at the centre and locks it, so
	 * captureFrame does not project it while progress is held at 0.
	 */
	private static void prepareTransition(boolean targetEnabled, class_243 worldPosition) {
		targetActive = targetEnabled;
		transitioning = true;
		completionRendered = false;
		waitingForConfirmation = true;
		transitionStartedNanos = 0L;
		transitionOrigin = worldPosition;
		originScreenX = 0.5f;
		originScreenY = 0.5f;
		screenOriginLocked = true;

		if (!active) {
			activate();
		}
	}

	private static void requestScreenOriginCapture() {
		screenOriginLocked = false;
	}

	private static void activate() {
		if (active) {
			return;
		}

		class_757 renderer = class_310.method_1551().field_1773;
		// Saves the current effect so that deactivate can put it back.
		previousEffect = renderer.method_62906();
		((GameRendererInvoker) renderer).xhero$setPostProcessor(EFFECT_ID);
		active = true;
	}

	private static void deactivate() {
		if (!active) {
			return;
		}

		class_757 renderer = class_310.method_1551().field_1773;
		// The previous effect is restored only if this effect is still the current one, so an
		// effect installed in the meantime is left in place.
		if (EFFECT_ID.equals(renderer.method_62906())) {
			if (previousEffect == null) {
				renderer.method_62905();
			} else {
				((GameRendererInvoker) renderer).xhero$setPostProcessor(previousEffect);
			}
		}
		previousEffect = null;
		active = false;
	}
}
