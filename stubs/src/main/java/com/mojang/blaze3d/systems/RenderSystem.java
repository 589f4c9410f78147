// Stand-in for the game's render system: the device, the projection matrix stack, render-target overrides,
// samplers and the shared sequential index buffers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_10366;
import net.minecraft.class_12137;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Deque<GpuBufferSlice> PROJECTION_BACKUPS = new ArrayDeque<>();

    /** Where drawing goes instead of the main framebuffer, when set. */
    public static GpuTextureView outputColorTextureOverride;
    public static GpuTextureView outputDepthTextureOverride;

    private static GpuBufferSlice projectionMatrix;

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    /**
     * The projection type is ignored in this stub.
     */
    public static void setProjectionMatrix(GpuBufferSlice matrix, class_10366 type) {
        projectionMatrix = matrix;
    }

    public static void backupProjectionMatrix() {
        PROJECTION_BACKUPS.push(projectionMatrix == null ? new GpuBufferSlice(new GpuBuffer("none", 0, 0), 0, 0) : projectionMatrix);
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = PROJECTION_BACKUPS.pop();
    }

    /** Binds the uniforms every pipeline may read: the projection matrix. */
    public static void bindDefaultUniforms(RenderPass pass) {
        if (projectionMatrix != null) {
            pass.setUniform("Projection", projectionMatrix);
        }
    }

    /**
     * The mode is ignored and each call gives a new object; the game keeps one shared buffer per
     * mode.
     */
    public static class_5590 getSequentialBuffer(VertexFormat.class_5596 mode) {
        return new class_5590();
    }

    public static SamplerCache getSamplerCache() {
        return new SamplerCache();
    }

    /** An index buffer counting 0, 1, 2, ... for the given number of indices. */
    public static final class class_5590 {
        public GpuBuffer method_68274(int indexCount) {
            return DEVICE.createBuffer(() -> "sequential indices", GpuBuffer.USAGE_INDEX, indexCount * 4);
        }

        public VertexFormat.class_5595 method_31924() {
            return VertexFormat.class_5595.INT;
        }
    }

    /** Samplers by address and filter mode. */
    public static final class SamplerCache {
        public class_12137 method_75293(AddressMode u, AddressMode v, FilterMode minify, FilterMode magnify, boolean mipmaps) {
            return new class_12137(u, v, minify, magnify);
        }

        public class_12137 method_75294(FilterMode filter) {
            return new class_12137(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, filter, filter);
        }
    }
}
