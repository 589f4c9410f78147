/*
 * Feeds mouse-look input from method_5872 to ClientSurfaceController.handleLook, for the
 * field_1724 entity only. The injection does not cancel, so the original method still receives the
 * same cursor deltas after the controller has seen them.
 */
package dev.dalvania.xhero.client.mixin;

import dev.dalvania.xhero.client.ClientSurfaceController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class EntityLookMixin {
    @Inject(method = "method_5872", at = @At("HEAD"))
    private void xhero$useSurfaceLook(double cursorDeltaX, double cursorDeltaY, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // The reference check limits this to that one entity, so other entities calling
        // method_5872 are ignored.
        if ((class_1297) (Object) this == client.field_1724) {
            ClientSurfaceController.handleLook(cursorDeltaX, cursorDeltaY);
        }
    }
}
