/*
 * Decides at the start of method_72976 whether an entity render state is drawn at all. A state
 * that SurfaceRenderStateData.hidden reports as hidden is dropped by cancelling the call. The
 * exception is when SurfaceProjectionRenderer says entity capture is active; the original method
 * then renders the state normally. The hidden data is written by SurfaceRenderStateData.update,
 * which is called from EntityRendererMixin.
 */
package dev.dalvania.xhero.client.mixin;

import dev.dalvania.xhero.client.SurfaceProjectionRenderer;
import dev.dalvania.xhero.client.SurfaceRenderStateData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_898.class)
@Environment(EnvType.CLIENT)
public abstract class EntityRenderManagerMixin {
    /**
     * The capture check is evaluated first, so hidden() is consulted only outside capture.
     */
    @Inject(method = "method_72976(Lnet/minecraft/class_10017;Lnet/minecraft/class_12075;DDDLnet/minecraft/class_4587;Lnet/minecraft/class_11659;)V", at = @At("HEAD"), cancellable = true)
    private void xhero$hideSurfaceActorAndShadow(class_10017 renderState, class_12075 cameraRenderState, double cameraX, double cameraY, double cameraZ, class_4587 matrices, class_11659 commandQueue, CallbackInfo ci) {
        // Hidden surface actors are skipped, except while the projection renderer captures entities.
        if (!SurfaceProjectionRenderer.isEntityCaptureActive() && SurfaceRenderStateData.hidden(renderState)) ci.cancel();
    }
}
