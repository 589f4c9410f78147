package dev.dalvania.xhero.client.mixin;

import dev.dalvania.xhero.client.SurfaceRenderStateData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_922;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stands a surface actor that is drawn in full on its face: the model's up turns to the render
 * normal before the usual model transform.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {
    /**
     * Runs at head, so this rotation is pushed before the renderer's own transforms and they all
     * apply in the turned frame. A null normal leaves the actor drawn upright.
     */
    @Inject(method = "method_4058(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;FF)V", at = @At("HEAD"))
    private void xhero$alignToSurfaceNormal(class_10042 state, class_4587 matrices, float bodyYaw, float baseHeight, CallbackInfo ci) {
        class_243 normal = SurfaceRenderStateData.normal(state);
        if (normal != null) {
            // rotationTo turns +Y onto the normal; a normal of (0, 0, 1) gives a quarter turn
            // about X.
            matrices.method_22907(new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F, (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350));
        }
    }
}
