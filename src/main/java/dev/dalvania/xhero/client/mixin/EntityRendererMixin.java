/*
 * Runs SurfaceRenderStateData.update with the source entity and its render state at the end of
 * method_62354, after the original method body has run. EntityRenderManagerMixin later reads the
 * result through SurfaceRenderStateData.hidden.
 */
package dev.dalvania.xhero.client.mixin;

import dev.dalvania.xhero.client.SurfaceRenderStateData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class EntityRendererMixin {
    @Inject(method = "method_62354", at = @At("TAIL"))
    private void xhero$attachSurfaceNormal(class_1297 entity, class_10017 state, float tickProgress, CallbackInfo ci) {
        SurfaceRenderStateData.update(entity, state);
    }
}
