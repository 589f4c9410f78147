// Stand-in for SpongePowered Mixin: generates a call to a target method.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Invoker {
    /**
     * Required here, while Mixin defaults it to "" and infers the method name.
     */
    String value();
}
