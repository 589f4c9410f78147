// Stand-in for the game's command encoder: opens render passes and does buffer writes, clears and copies.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

public class CommandEncoder {
    private final GpuDevice device;

    CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, OptionalInt clearColor) {
        return createRenderPass(label, colorTarget, clearColor, null, OptionalDouble.empty());
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, OptionalInt clearColor,
                                       GpuTextureView depthTarget, OptionalDouble clearDepth) {
        if (colorTarget.isClosed() || depthTarget != null && depthTarget.isClosed()) {
            throw new IllegalStateException("Render pass " + label.get() + " targets a closed texture");
        }
        RenderPass pass = new RenderPass(label.get(), colorTarget, depthTarget);
        device.passes().add(pass);
        return pass;
    }

    /** Buffers written by the CPU need the copy-destination usage, as on a real device. */
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        if ((slice.buffer().usage() & GpuBuffer.USAGE_COPY_DST) == 0) {
            throw new IllegalStateException("Buffer " + slice.buffer().label() + " needs USAGE_COPY_DST to be written");
        }
        if (data.remaining() > slice.length()) {
            throw new IllegalArgumentException("Writing " + data.remaining() + " bytes into a slice of " + slice.length());
        }
        slice.buffer().write(slice.offset(), data);
    }

    /**
     * Only checks for closed textures; the clear values are ignored and nothing is cleared, unlike
     * the game's encoder.
     */
    public void clearColorAndDepthTextures(GpuTexture color, int clearColor, GpuTexture depth, double clearDepth) {
        if (color.isClosed() || depth.isClosed()) {
            throw new IllegalStateException("Clearing a closed texture");
        }
    }

    /**
     * Checks usage and format but copies no pixels, where the game's encoder copies the region.
     */
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY,
                                     int sourceX, int sourceY, int width, int height) {
        if ((destination.usage() & GpuTexture.USAGE_COPY_DST) == 0 || source.getFormat() != destination.getFormat()) {
            throw new IllegalStateException("Cannot copy " + source.getLabel() + " into " + destination.getLabel());
        }
    }
}
