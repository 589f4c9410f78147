/*
 * Cancels damage to a living entity at the start of its hurt method when the damage source names
 * an attacker that SurfacePhase says cannot interact with it.
 */
package dev.dalvania.xhero.mixin;

import dev.dalvania.xhero.surface.SurfacePhase;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A living entity takes no damage from a living attacker in the other phase.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
    @Inject(method = "method_64397(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), cancellable = true)
    private void xhero$ignoreOtherPhase(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // This is null for sources with no attacking entity, which then deal damage as usual.
        class_1297 attacker = source.method_5529();
        // The cast through Object lets the mixin pass itself as the target type. Setting a return
        // value ends the method early with false.
        if (attacker != null && !SurfacePhase.canInteract((class_1309) (Object) this, attacker)) cir.setReturnValue(false);
    }
}
