/*
 * Cancels method_30673 before it runs whenever the player, viewed through the SurfacePlayer
 * interface, reports an active surface. Otherwise the original handling proceeds unchanged.
 */
package dev.dalvania.xhero.client.mixin;

import dev.dalvania.xhero.surface.SurfacePlayer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public abstract class ClientPlayerEntityMixin {
    /**
     * The x and z arguments are not read here. The decision rests only on the surface flag.
     */
    @Inject(method = "method_30673(DD)V", at = @At("HEAD"), cancellable = true)
    private void xhero$disableWorldAxisWallPush(double x, double z, CallbackInfo ci) {
        // The world-axis push-out is skipped while the player is attached to a surface.
        if (((SurfacePlayer) this).xhero$isSurfaceActive()) ci.cancel();
    }
}
