// Stand-in for the game's post effect: its passes and extra targets, read from assets/<ns>/post_effect/<path>.json.
// Each pass's uniform blocks are filled from the JSON values into read-only buffers.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;

public class PostEffectProcessor {
    private static final class_2960 MAIN = class_2960.method_60656("main");

    private final List<class_283> passes = new ArrayList<>();
    private final List<class_2960> extraTargets = new ArrayList<>();
    private final Map<class_2960, GpuTextureView> targets = new HashMap<>();

    public static PostEffectProcessor load(class_2960 id) throws IOException {
        String resource = id.resource("post_effect", ".json");
        try (InputStream stream = PostEffectProcessor.class.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IOException("Missing post effect " + resource);
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            PostEffectProcessor processor = new PostEffectProcessor();
            if (json.has("targets")) {
                json.getAsJsonObject("targets").keySet().forEach(target -> processor.extraTargets.add(class_2960.parse(target)));
            }
            JsonArray passes = json.getAsJsonArray("passes");
            for (int index = 0; index < passes.size(); index++) {
                processor.passes.add(pass(id + "/" + index, passes.get(index).getAsJsonObject()));
            }
            return processor;
        } catch (RuntimeException exception) {
            throw new IOException("Malformed post effect " + resource, exception);
        }
    }

    private static class_283 pass(String name, JsonObject json) {
        Map<String, class_2960> inputs = new LinkedHashMap<>();
        RenderPipeline.Builder pipeline = RenderPipeline.builder()
                .withLocation(class_2960.parse(name.replace(':', '_')))
                .withVertexShader(class_2960.parse(json.get("vertex_shader").getAsString()))
                .withFragmentShader(class_2960.parse(json.get("fragment_shader").getAsString()));
        for (JsonElement element : json.getAsJsonArray("inputs")) {
            JsonObject input = element.getAsJsonObject();
            // Only target inputs are read, without their depth or bilinear options, while the game
            // also accepts texture inputs, which fail here.
            inputs.put(input.get("sampler_name").getAsString(), class_2960.parse(input.get("target").getAsString()));
            pipeline.withSampler(input.get("sampler_name").getAsString() + "Sampler");
        }
        Map<String, GpuBuffer> uniforms = new LinkedHashMap<>();
        if (json.has("uniforms")) {
            for (Map.Entry<String, JsonElement> block : json.getAsJsonObject("uniforms").entrySet()) {
                uniforms.put(block.getKey(), uniformBuffer(name + " " + block.getKey(), block.getValue().getAsJsonArray()));
                pipeline.withUniform(block.getKey(), class_10789.field_60031);
            }
        }
        return new class_283(name, pipeline.build(), inputs, class_2960.parse(json.get("output").getAsString()), uniforms);
    }

    /** Packs the block's values in std140 order into a uniform buffer that cannot be written again. */
    private static GpuBuffer uniformBuffer(String label, JsonArray members) {
        Std140Builder builder = Std140Builder.intoBuffer(ByteBuffer.allocate(members.size() * 64));
        for (JsonElement element : members) {
            JsonObject member = element.getAsJsonObject();
            JsonArray value = member.getAsJsonArray("value");
            float[] floats = new float[value.size()];
            for (int i = 0; i < floats.length; i++) {
                floats[i] = value.get(i).getAsFloat();
            }
            // Only vec4 and matrix4x4 values are packed, while the game also accepts int, ivec3,
            // float, vec2 and vec3 uniforms.
            switch (member.get("type").getAsString()) {
                case "vec4" -> builder.putVec4(floats[0], floats[1], floats[2], floats[3]);
                case "matrix4x4" -> builder.putMat4f(new Matrix4f().set(floats));
                default -> throw new IllegalArgumentException("Unsupported uniform type " + member.get("type").getAsString());
            }
        }
        return RenderSystem.getDevice().createBuffer(() -> label, GpuBuffer.USAGE_UNIFORM, builder.get());
    }

    public List<class_283> passes() {
        return passes;
    }

    /** Runs every pass, in order, over the main target and the effect's own targets. */
    public void render(Framebuffer framebuffer, GpuBufferSlice projection) {
        targets.put(MAIN, framebuffer.method_71639());
        for (class_2960 target : extraTargets) {
            // Each extra target takes the framebuffer's size, whatever width or height the
            // effect's JSON gives it, while the game honors those sizes.
            targets.computeIfAbsent(target, id -> RenderSystem.getDevice().createTextureView(RenderSystem.getDevice().createTexture(id.toString(),
                    GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING, TextureFormat.RGBA8,
                    framebuffer.field_1482, framebuffer.field_1481, 1, 1)));
        }
        class_9909 frameGraph = new class_9909();
        for (class_283 pass : passes) {
            pass.method_62255(frameGraph, targets, projection);
        }
    }
}
