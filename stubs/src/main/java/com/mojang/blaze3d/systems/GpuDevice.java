// Stand-in for the game's GPU device: creates plain buffers and textures, and keeps every texture and
// render pass, so that what was drawn can be read back.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class GpuDevice {
    private final List<GpuTexture> textures = new ArrayList<>();
    private final List<RenderPass> passes = new ArrayList<>();

    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return new GpuBuffer(label.get(), usage, size);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = createBuffer(label, usage, data.remaining());
        buffer.write(0, data);
        return buffer;
    }

    /**
     * The width, height, layers and mip levels are ignored here, so the texture keeps no size,
     * unlike the game's device.
     */
    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        GpuTexture texture = new GpuTexture(label, usage, format);
        textures.add(texture);
        return texture;
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(this);
    }

    public List<GpuTexture> textures() {
        return textures;
    }

    public List<RenderPass> passes() {
        return passes;
    }

}
