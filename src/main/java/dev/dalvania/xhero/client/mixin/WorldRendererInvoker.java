/*
 * Invoker interface that exposes method_72157 on class_761. It takes a Matrix4fc and three camera
 * coordinates and returns a class_11532, so other code can call it after casting a class_761
 * instance.
 */
package dev.dalvania.xhero.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11532;
import net.minecraft.class_761;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public interface WorldRendererInvoker {
    @Invoker("method_72157")
    class_11532 xhero$renderBlockLayers(Matrix4fc positionMatrix, double cameraX, double cameraY, double cameraZ);
}
