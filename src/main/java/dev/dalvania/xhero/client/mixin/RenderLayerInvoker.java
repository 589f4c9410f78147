/*
 * Exposes the static method_75940 on class_1921 as xhero$create. Mixin replaces the body at load,
 * so the AssertionError is reached only if the invoker was not applied.
 */
package dev.dalvania.xhero.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12247;
import net.minecraft.class_1921;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_1921.class)
public interface RenderLayerInvoker {
    @Invoker("method_75940")
    static class_1921 xhero$create(String name, class_12247 parameters) {
        throw new AssertionError();
    }
}
