/*
 * Invoker interface that lets other code call method_62904 on a class_757 instance with a
 * class_2960 argument, by casting the instance to this type.
 */
package dev.dalvania.xhero.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface GameRendererInvoker {
    @Invoker("method_62904")
    void xhero$setPostProcessor(class_2960 id);
}
