// Stand-in for the game's render pipeline: its fragment shader, samplers and uniforms. The vertex shader,
// blend, depth, cull and vertex format are accepted but not used, since the stand-in rasterizes nothing.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10789;
import net.minecraft.class_2960;

public final class RenderPipeline {
    private final class_2960 location;
    private final class_2960 fragmentShader;
    private final List<String> samplers;
    private final Map<String, class_10789> uniforms;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.fragmentShader = builder.fragmentShader;
        this.samplers = List.copyOf(builder.samplers);
        this.uniforms = Map.copyOf(builder.uniforms);
    }

    public static Builder builder() {
        return new Builder();
    }

    public class_2960 getLocation() {
        return location;
    }

    public class_2960 getFragmentShader() {
        return fragmentShader;
    }

    public List<String> getSamplers() {
        return samplers;
    }

    public Map<String, class_10789> getUniforms() {
        return uniforms;
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }

    public static final class Builder {
        private class_2960 location;
        private class_2960 fragmentShader;
        private final List<String> samplers = new ArrayList<>();
        private final Map<String, class_10789> uniforms = new LinkedHashMap<>();

        public Builder withLocation(class_2960 location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(class_2960 shader) {
            return this;
        }

        public Builder withFragmentShader(class_2960 shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        public Builder withUniform(String name, class_10789 type) {
            uniforms.put(name, type);
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction function) {
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
            return this;
        }

        /**
         * This stub builds with no location or fragment shader set and leaves them null, while the
         * game's builder refuses to build when the location, shaders or vertex format are missing.
         */
        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
