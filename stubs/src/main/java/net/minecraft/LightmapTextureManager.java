// Stand-in for the game's lightmap: one texture.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

public class LightmapTextureManager {
    /**
     * This lightmap is never redrawn, unlike the game's, which updates as light changes.
     */
    private final GpuTextureView view = RenderSystem.getDevice().createTextureView(RenderSystem.getDevice().createTexture(
            "lightmap", GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT, TextureFormat.RGBA8, 16, 16, 1, 1));

    public GpuTextureView method_71650() {
        return view;
    }
}
