/*
 * Hooks the start of method_62255 on class_283 and hands the pass's named GpuBuffer map to
 * PaintedWorldEffect.updateUniformBuffer.
 */
package dev.dalvania.xhero.client.mixin;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import dev.dalvania.xhero.client.PaintedWorldEffect;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_283;
import net.minecraft.class_9909;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_283.class)
public abstract class PostEffectPassMixin {
    /**
     * Shadowed map from names to GpuBuffer objects. Its reference is handed over directly, so
     * updateUniformBuffer works on the same map instance the pass holds.
     */
    @Shadow @Final private Map<String, GpuBuffer> field_60123;

    // Refresh the effect's uniform buffers before the pass runs.
    @Inject(method = "method_62255", at = @At("HEAD"))
    private void xhero$updateSurfacePostUniforms(class_9909 frameGraph, Map<?, ?> framebufferSlices, GpuBufferSlice projectionMatrix, CallbackInfo ci) {
        PaintedWorldEffect.updateUniformBuffer(field_60123);
    }
}
