// Stand-in for SpongePowered Mixin: injection point ("HEAD", "TAIL" or "RETURN").
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({})
public @interface At {
    // Only value here; Mixin's @At also takes target, ordinal and shift.
    String value();
}
