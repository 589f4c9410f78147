/*
 * Adjusts two per-frame queries, only for the entity held in the client's field_1724. When a local
 * surface state exists, method_74313 is cancelled before it runs. The value returned by
 * method_52814 is always passed through DevSkinOverride.apply, with the original result as its
 * input.
 */
package dev.dalvania.xhero.client.mixin;

import dev.dalvania.xhero.client.ClientSurfaceRegistry;
import dev.dalvania.xhero.client.DevSkinOverride;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public abstract class AbstractClientPlayerEntityMixin {
    @Inject(method = "method_74313", at = @At("HEAD"), cancellable = true)
    private void xhero$usePredictedSurfaceBob(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // The check compares references, so other client-side players keep the unmodified
        // behaviour. A null ClientSurfaceRegistry.local() means no surface is attached, and the
        // method then runs normally.
        if ((class_742) (Object) this == client.field_1724 && ClientSurfaceRegistry.local() != null) {
            ci.cancel();
        }
    }

    @Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
    private void xhero$useDevelopmentSkin(CallbackInfoReturnable<class_8685> cir) {
        class_310 client = class_310.method_1551();
        if ((class_742) (Object) this == client.field_1724) {
            cir.setReturnValue(DevSkinOverride.apply(cir.getReturnValue()));
        }
    }
}
