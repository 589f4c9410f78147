/*
 * Hooks the start of method_22710 on class_761, before its own body runs. It hands the frame's
 * camera, view matrix and projection matrix first to PaintedWorldEffect.captureFrame and then to
 * SurfaceProjectionRenderer.beginFrame. The remaining arguments, including fog data and the
 * culling projection matrix, are not forwarded.
 */
package dev.dalvania.xhero.client.mixin;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import dev.dalvania.xhero.client.PaintedWorldEffect;
import dev.dalvania.xhero.client.SurfaceProjectionRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public abstract class WorldRendererMixin {
    @Inject(method = "method_22710", at = @At("HEAD"))
    private void xhero$captureFrameMatrices(class_9922 counts, class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera, Matrix4f viewMatrix, Matrix4f projectionMatrix, Matrix4f cullingProjectionMatrix, GpuBufferSlice fogBuffer, Vector4f fogColor, boolean renderSky, CallbackInfo ci) {
        PaintedWorldEffect.captureFrame(camera, viewMatrix, projectionMatrix);
        SurfaceProjectionRenderer.beginFrame(camera, viewMatrix, projectionMatrix);
    }
}
