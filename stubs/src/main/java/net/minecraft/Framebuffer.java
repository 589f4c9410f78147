// Stand-in for the game's main framebuffer: a color and a depth texture on the stand-in device.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public class Framebuffer {
    /**
     * These stay at 1280 by 720 in this stub, while the game's framebuffer changes its texture
     * size when the window is resized.
     */
    public final int field_1482 = 1280;
    public final int field_1481 = 720;
    private final GpuTexture color;
    private final GpuTextureView colorView;
    private final GpuTexture depth;
    private final GpuTextureView depthView;

    public Framebuffer(String name) {
        int usage = GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_COPY_SRC;
        this.color = RenderSystem.getDevice().createTexture(name + " color", usage, TextureFormat.RGBA8, field_1482, field_1481, 1, 1);
        this.colorView = RenderSystem.getDevice().createTextureView(color);
        this.depth = RenderSystem.getDevice().createTexture(name + " depth", usage, TextureFormat.DEPTH32, field_1482, field_1481, 1, 1);
        this.depthView = RenderSystem.getDevice().createTextureView(depth);
    }

    public GpuTexture method_30278() {
        return depth;
    }

    public GpuTextureView depthView() {
        return depthView;
    }

    public GpuTextureView method_71639() {
        return colorView;
    }
}
