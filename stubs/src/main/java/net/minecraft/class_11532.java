// Stand-in for the game's prepared block sections: the draws of each block layer, the index count they need,
// the block atlas and the per-section uniforms.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.List;
import java.util.Map;

public record class_11532(Map<class_11515, List<RenderPass.class_10884<GpuBufferSlice[]>>> comp_4402, int comp_4403,
                          GpuTextureView comp_5192, GpuBufferSlice[] comp_5193) {
}
