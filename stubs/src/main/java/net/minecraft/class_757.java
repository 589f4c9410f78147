// Stand-in for the game's game renderer: the camera, the installed post effect, and one frame's order of work.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_757 {
    private static final Logger LOGGER = LoggerFactory.getLogger("GameRenderer");

    private final class_4184 camera = new class_4184();
    private final LightmapTextureManager lightmap = new LightmapTextureManager();
    private final class_308 diffuseLighting = new class_308();
    private final class_11684 renderDispatcher = new class_11684();
    private final class_11286 projectionUniform = new class_11286("projection");
    private final Map<class_2960, PostEffectProcessor> postEffects = new HashMap<>();
    private class_2960 postProcessorId;

    public class_4184 method_19418() {
        return camera;
    }

    public LightmapTextureManager method_22974() {
        return lightmap;
    }

    public class_308 method_71114() {
        return diffuseLighting;
    }

    public class_11684 method_72911() {
        return renderDispatcher;
    }

    public class_2960 method_62906() {
        return postProcessorId;
    }

    public void method_62905() {
        postProcessorId = null;
    }

    private void method_62904(class_2960 id) {
        postProcessorId = id;
    }

    /** Installs a post effect, as the game does when the camera takes the view of a mob that has one. */
    public void installPostEffect(class_2960 id) {
        method_62904(id);
    }

    /** One frame: camera, world, post effect, in-wall overlay, HUD. */
    public void render(class_310 client, class_9779 tickCounter) {
        float tickProgress = tickCounter.method_60637(false);
        // The view is always first person here, while the game passes the player's chosen
        // perspective.
        camera.method_19321(client.field_1687, client.field_1724, false, false, tickProgress);
        Matrix4f view = new Matrix4f().rotation(new Quaternionf(camera.method_23767()).conjugate());
        Framebuffer framebuffer = client.method_1522();
        // The field of view is fixed at 70 degrees and the far plane at 256. The game takes these
        // from the player's options and view distance.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0D),
                framebuffer.field_1482 / (float) framebuffer.field_1481, 0.05F, 256.0F);
        RenderSystem.setProjectionMatrix(projectionUniform.method_71123(projection), class_10366.field_54953);
        diffuseLighting.method_71034(class_308.class_11274.LEVEL);
        client.field_1769.method_22710(new class_9922(), tickCounter, true, camera, view, projection, projection,
                null, new Vector4f(), true);

        PostEffectProcessor postEffect = postProcessorId == null ? null : postEffect(postProcessorId);
        if (postEffect != null) {
            postEffect.render(framebuffer, projectionUniform.method_71123(new Matrix4f().setOrtho(0.0F, 1.0F, 0.0F, 1.0F, 0.1F, 1000.0F)));
        }
        client.setInWallBlock(class_4603.method_24225(client.field_1724));
        HudElementRegistry.renderAll(new class_332(client), tickCounter);
    }

    private PostEffectProcessor postEffect(class_2960 id) {
        if (!postEffects.containsKey(id)) {
            try {
                postEffects.put(id, PostEffectProcessor.load(id));
            } catch (java.io.IOException exception) {
                LOGGER.error("Failed to load post effect {}", id, exception);
                postEffects.put(id, null);
            }
        }
        return postEffects.get(id);
    }

    public PostEffectProcessor loadedPostEffect(class_2960 id) {
        return postEffects.get(id);
    }
}
