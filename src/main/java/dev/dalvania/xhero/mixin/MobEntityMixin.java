package dev.dalvania.xhero.mixin;

import dev.dalvania.xhero.surface.SurfaceMob;
import dev.dalvania.xhero.surface.SurfacePhase;

import net.minecraft.class_1308;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the surface flags on every mob, and keeps mobs to their own phase: a frozen surface mob
 * stands still, and no mob targets what it cannot interact with.
 */
@Mixin(class_1308.class)
public abstract class MobEntityMixin implements SurfaceMob {
    /**
     * Both flags start false, so a mob is off any surface and not frozen until the server manager
     * sets them.
     */
    private boolean xhero$surfaceMob;
    private boolean xhero$surfaceFrozen;

    @Override
    public boolean xhero$isSurfaceMob() {
        return xhero$surfaceMob;
    }

    @Override
    public void xhero$setSurfaceMob(boolean surfaceMob) {
        xhero$surfaceMob = surfaceMob;
    }

    @Override
    public boolean xhero$isSurfaceFrozen() {
        return xhero$surfaceFrozen;
    }

    @Override
    public void xhero$setSurfaceFrozen(boolean frozen) {
        xhero$surfaceFrozen = frozen;
    }

    /**
     * Cancelled at head, so a frozen surface mob runs neither its AI nor its own movement.
     */
    @Inject(method = "method_6007()V", at = @At("HEAD"), cancellable = true)
    private void xhero$freezeSurfaceMob(CallbackInfo ci) {
        if (SurfacePhase.isFrozen((class_1308) (Object) this)) ci.cancel();
    }

    /**
     * Clearing the target is always allowed; a new target must be in the mob's phase.
     */
    @Inject(method = "method_5980(Lnet/minecraft/class_1309;)V", at = @At("HEAD"), cancellable = true)
    private void xhero$keepTargetInPhase(class_1309 target, CallbackInfo ci) {
        // Cancelling at head keeps whatever target the mob already had.
        if (target != null && !SurfacePhase.canInteract((class_1308) (Object) this, target)) ci.cancel();
    }
}
