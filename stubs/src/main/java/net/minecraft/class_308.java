// Stand-in for the game's diffuse lighting setup; the stand-in lights nothing.
package net.minecraft;

public class class_308 {
    public void method_71034(class_11274 lighting) {
    }

    public enum class_11274 {
        field_60025,
        LEVEL
    }
}
