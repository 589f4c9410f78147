// Stand-in for the game's render pass: records the pipeline, bound textures and uniforms and each draw,
// after checking them against the pipeline's shaders as a driver would.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ShaderLoader;
import net.minecraft.class_12137;

public class RenderPass implements AutoCloseable {
    private final String label;
    private final GpuTextureView colorTarget;
    private final GpuTextureView depthTarget;
    private final Map<String, GpuTextureView> textures = new LinkedHashMap<>();
    private final Map<String, GpuBufferSlice> uniforms = new LinkedHashMap<>();
    private final List<Draw> draws = new ArrayList<>();
    private RenderPipeline pipeline;
    private boolean closed;

    RenderPass(String label, GpuTextureView colorTarget, GpuTextureView depthTarget) {
        this.label = label;
        this.colorTarget = colorTarget;
        this.depthTarget = depthTarget;
    }

    public String label() {
        return label;
    }

    public GpuTextureView colorTarget() {
        return colorTarget;
    }

    public GpuTextureView depthTarget() {
        return depthTarget;
    }

    public List<Draw> draws() {
        return draws;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    /**
     * The sampler argument is ignored and only the view is kept, while the game's pass binds the
     * texture together with that sampler.
     */
    public void bindTexture(String name, GpuTextureView view, class_12137 sampler) {
        textures.put(name, view);
    }

    public void setUniform(String name, GpuBuffer buffer) {
        setUniform(name, buffer.slice());
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        uniforms.put(name, slice);
    }

    /**
     * firstVertex is ignored; only the count is recorded, and nothing reaches a GPU.
     */
    public void draw(int firstVertex, int vertexCount) {
        record(vertexCount);
    }

    /**
     * The index buffer, index type, dynamic uniforms and their arguments are all ignored; each
     * draw is recorded by its index count alone, with the pass's current bindings.
     */
    public <T> void drawMultipleIndexed(Collection<class_10884<T>> draws, GpuBuffer indexBuffer, VertexFormat.class_5595 indexType,
                                        Collection<String> dynamicUniforms, T uniformArgs) {
        for (class_10884<T> draw : draws) {
            record(draw.indexCount());
        }
    }

    /** Checks the bindings against the pipeline and its shader sources, then keeps a copy of the draw's state. */
    private void record(int count) {
        if (pipeline == null) {
            throw new IllegalStateException("Draw in pass " + label + " without a pipeline");
        }
        ShaderLoader.Program program = ShaderLoader.program(pipeline.getFragmentShader());
        for (String sampler : pipeline.getSamplers()) {
            GpuTextureView view = textures.get(sampler);
            if (view == null || view.isClosed() || !program.declaresSampler(sampler)) {
                throw new IllegalStateException("Missing sampler " + sampler + " for " + pipeline);
            }
        }
        Map<String, byte[]> uniformBytes = new LinkedHashMap<>();
        for (Map.Entry<String, GpuBufferSlice> entry : uniforms.entrySet()) {
            GpuBufferSlice slice = entry.getValue();
            if (slice.buffer().isClosed()) {
                throw new IllegalStateException("Uniform " + entry.getKey() + " of " + pipeline + " is closed");
            }
            Integer declared = program.uniformBlockSizes().get(entry.getKey());
            if (declared != null && declared != slice.length()) {
                throw new IllegalStateException("Uniform block " + entry.getKey() + " of " + pipeline.getFragmentShader()
                        + " holds " + declared + " bytes but " + slice.length() + " are bound");
            }
            ByteBuffer bytes = slice.buffer().read().position(slice.offset()).limit(slice.offset() + slice.length());
            byte[] copy = new byte[slice.length()];
            bytes.get(copy);
            uniformBytes.put(entry.getKey(), copy);
        }
        for (String name : pipeline.getUniforms().keySet()) {
            if (!uniformBytes.containsKey(name)) {
                throw new IllegalStateException("Missing uniform " + name + " for " + pipeline);
            }
        }
        draws.add(new Draw(pipeline, count, Map.copyOf(textures), uniformBytes));
    }

    @Override
    public void close() {
        closed = true;
    }

    /** One recorded draw: the pipeline, how many vertices or indices, the textures and the uniform bytes. */
    public record Draw(RenderPipeline pipeline, int count, Map<String, GpuTextureView> textures, Map<String, byte[]> uniforms) {
    }

    /** One indexed draw of a multi-draw. */
    public record class_10884<T>(GpuBuffer vertexBuffer, int indexCount) {
    }
}
