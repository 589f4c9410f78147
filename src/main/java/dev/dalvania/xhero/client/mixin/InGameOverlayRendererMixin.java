/*
 * Replaces the lookup in method_24225 while a player has an active surface. It builds a frame from
 * the surface normal direction and samples eight points around the position held in eye. It
 * returns the first block state there that passes both checks, or null when none does. A player
 * without an active surface falls through to the original method.
 */
package dev.dalvania.xhero.client.mixin;

import dev.dalvania.xhero.surface.SurfaceMath;
import dev.dalvania.xhero.surface.SurfacePlayer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_4603.class)
public abstract class InGameOverlayRendererMixin {
    @Inject(method = "method_24225(Lnet/minecraft/class_1657;)Lnet/minecraft/class_2680;", at = @At("HEAD"), cancellable = true)
    private static void xhero$getSurfaceInWallBlockState(class_1657 player, CallbackInfoReturnable<class_2680> cir) {
        if (!(player instanceof SurfacePlayer surface) || !surface.xhero$isSurfaceActive()) return;

        class_2350 normalDirection = surface.xhero$getSurfaceNormalDirection();
        class_243 normal = SurfaceMath.vector(normalDirection);
        class_243 tangentX = SurfaceMath.defaultForward(normalDirection);
        // tangentY is perpendicular to both tangentX and the normal, so the three axes span the
        // sampling box.
        class_243 tangentY = tangentX.method_1036(normal).method_1029();
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_71156();
        class_1937 world = player.method_73183();
        class_2338.class_2339 samplePos = new class_2338.class_2339();
        // With a method_17681() value of 0.6, tangentRadius is 0.48 and the corners sit 0.24
        // either side of eye along each tangent. Along the normal they sit 5 percent of
        // method_55693() either side.
        double tangentRadius = player.method_17681() * 0.8D;
        double normalRadius = player.method_55693() * 0.1D;

        // Sample the eight corners of a small box around the camera, laid out in the surface frame.
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i pick the sign on tangentX, tangentY and the normal. For
            // example, i = 5 (binary 101) gives +0.5 tangentRadius, -0.5 tangentRadius and +0.5
            // normalRadius.
            double t = ((i >> 0 & 1) - 0.5D) * tangentRadius;
            double b = ((i >> 1 & 1) - 0.5D) * tangentRadius;
            double n = ((i >> 2 & 1) - 0.5D) * normalRadius;
            class_243 point = eye.method_1019(tangentX.method_1021(t)).method_1019(tangentY.method_1021(b)).method_1019(normal.method_1021(n));
            samplePos.method_10102(point.field_1352, point.field_1351, point.field_1350);
            class_2680 state = world.method_8320(samplePos);
            // The first corner that passes both checks wins, so sampling order decides which state
            // is reported when several match.
            if (state.method_26217() != class_2464.field_11455 && state.method_26230(world, samplePos)) {
                cir.setReturnValue(state);
                return;
            }
        }
        // Returning null still cancels, so the original lookup is never used for a surface player.
        cir.setReturnValue(null);
    }
}
