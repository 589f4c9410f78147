// Stand-in for the game's post effect pass: runs its fragment shader over the screen with its inputs,
// named uniform buffers and the projection.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.Map;
import java.util.OptionalInt;

public class class_283 {
    private final String id;
    private final RenderPipeline pipeline;
    private final Map<String, class_2960> inputs;
    private final class_2960 output;
    private final Map<String, GpuBuffer> field_60123;

    public class_283(String id, RenderPipeline pipeline, Map<String, class_2960> inputs, class_2960 output, Map<String, GpuBuffer> uniformBuffers) {
        this.id = id;
        this.pipeline = pipeline;
        this.inputs = inputs;
        this.output = output;
        this.field_60123 = uniformBuffers;
    }

    public Map<String, GpuBuffer> uniformBuffers() {
        return field_60123;
    }

    /**
     * The frame graph argument is ignored and the pass draws at once; the game adds a frame-graph
     * pass that runs later.
     */
    public void method_62255(class_9909 frameGraph, Map<class_2960, GpuTextureView> targets, GpuBufferSlice projection) {
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Post pass " + id, targets.get(output), OptionalInt.empty())) {
            pass.setPipeline(pipeline);
            pass.setUniform("Projection", projection);
            field_60123.forEach(pass::setUniform);
            // Every input is sampled with linear filtering here; the game uses each input's
            // bilinear setting and nearest filtering otherwise.
            inputs.forEach((sampler, target) -> pass.bindTexture(sampler + "Sampler", targets.get(target),
                    RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR)));
            pass.draw(0, 3);
        }
    }
}
