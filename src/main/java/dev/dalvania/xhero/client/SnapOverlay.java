/*
 * Draws a short animated sprite in the top-right corner of the screen. trigger records the time
 * and picks one of the five textures at random; render, called every frame, draws that sprite for
 * 1050 ms with a pop-in, a wobble and a fade-out.
 */
package dev.dalvania.xhero.client;

import dev.dalvania.xhero.XHeroMod;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public final class SnapOverlay {
	private static final List<class_2960> TEXTURES = List.of(
		XHeroMod.id("textures/gui/snap_0.png"),
		XHeroMod.id("textures/gui/snap_1.png"),
		XHeroMod.id("textures/gui/snap_2.png"),
		XHeroMod.id("textures/gui/snap_3.png"),
		XHeroMod.id("textures/gui/snap_4.png")
	);
	private static final long DURATION_MILLIS = 1050L;
	private static final int TEXTURE_WIDTH = 1536;
	private static final int TEXTURE_HEIGHT = 1024;
	private static final float ROTATION_RADIANS = (float) Math.toRadians(15.0D);

	/**
	 * Subtracting Long.MIN_VALUE from the current time overflows to a negative age, so render
	 * draws nothing before the first trigger.
	 */
	private static long startedMillis = Long.MIN_VALUE;
	private static int selectedSprite;

	private SnapOverlay() {
	}

	public static void trigger() {
		startedMillis = System.currentTimeMillis();
		selectedSprite = ThreadLocalRandom.current().nextInt(TEXTURES.size());
	}

	public static void render(class_332 graphics, class_9779 deltaTracker) {
		long age = System.currentTimeMillis() - startedMillis;
		if (age < 0L || age >= DURATION_MILLIS) {
			return;
		}

		class_310 minecraft = class_310.method_1551();
		int screenWidth = minecraft.method_22683().method_4486();
		int screenHeight = minecraft.method_22683().method_4502();
		// The pop-in runs over the first 170 ms; easeOutBack maps 0 to 0 and 1 to 1 and overshoots
		// above 1 in between, so the sprite grows past full size and then settles.
		float enter = class_3532.method_15363(age / 170.0f, 0.0f, 1.0f);
		float scale = easeOutBack(enter);
		// The fade starts at 760 ms and reaches zero at 1050 ms, which is the end of the duration.
		float fade = 1.0f - class_3532.method_15363((age - 760.0f) / 290.0f, 0.0f, 1.0f);
		// The wobble is multiplied by 1 - enter, so it is gone once the pop-in ends at 170 ms.
		float settle = (float) Math.sin(age * 0.035f) * (1.0f - enter) * 0.035f;
		scale *= 1.0f + settle;

		// The width is 34% of the screen width, clamped to 180..360, and the height follows the
		// texture's aspect ratio; an 854-wide screen gives 290 by 193.
		int baseWidth = Math.min(360, Math.max(180, Math.round(screenWidth * 0.34f)));
		int baseHeight = Math.round(baseWidth * (TEXTURE_HEIGHT / (float) TEXTURE_WIDTH));
		int margin = Math.max(8, Math.round(Math.min(screenWidth, screenHeight) * 0.018f));
		float cosine = Math.abs((float) Math.cos(ROTATION_RADIANS));
		float sine = Math.abs((float) Math.sin(ROTATION_RADIANS));
		// These are the bounding box of the sprite rotated by 15 degrees at scale 1; it places the
		// centre so the rotated box keeps the margin from the top and right edges.
		float rotatedWidth = baseWidth * cosine + baseHeight * sine;
		float rotatedHeight = baseWidth * sine + baseHeight * cosine;
		float centerX = screenWidth - margin - rotatedWidth * 0.5f;
		float centerY = margin + rotatedHeight * 0.5f;
		int alpha = class_3532.method_15340(Math.round(fade * 255.0f), 0, 255);
		int color = alpha << 24 | 0xFFFFFF;

		graphics.method_51448().pushMatrix();
		graphics.method_51448().translate(centerX, centerY);
		graphics.method_51448().rotate(ROTATION_RADIANS);
		graphics.method_51448().scale(scale, scale);
		graphics.method_25293(
			class_10799.field_56883,
			TEXTURES.get(selectedSprite),
			-baseWidth / 2,
			-baseHeight / 2,
			0.0f,
			0.0f,
			baseWidth,
			baseHeight,
			TEXTURE_WIDTH,
			TEXTURE_HEIGHT,
			TEXTURE_WIDTH,
			TEXTURE_HEIGHT,
			color
		);
		graphics.method_51448().popMatrix();
	}

	private static float easeOutBack(float value) {
		float c1 = 1.70158f;
		float c3 = c1 + 1.0f;
		float shifted = value - 1.0f;
		return 1.0f + c3 * shifted * shifted * shifted + c1 * shifted * shifted;
	}
}
