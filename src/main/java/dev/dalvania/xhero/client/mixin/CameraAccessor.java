/*
 * Mixin accessor interface on class_4184: it makes method_19322 callable and returns the three
 * Vector3f fields field_18714, field_18715 and field_18716. CameraMixin casts the camera to this
 * type, sets the position and writes new direction vectors into the returned objects.
 */
package dev.dalvania.xhero.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public interface CameraAccessor {
    @Invoker("method_19322")
    void xhero$setPos(class_243 position);

    @Accessor("field_18714") Vector3f xhero$getHorizontalPlane();
    @Accessor("field_18715") Vector3f xhero$getVerticalPlane();
    @Accessor("field_18716") Vector3f xhero$getDiagonalPlane();
}
