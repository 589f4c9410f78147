// Stand-in for the game's diffuse lighting setup; the stand-in only remembers which one is active.
package net.minecraft;

public class class_308 {
    private class_11274 current;

    public void method_71034(class_11274 lighting) {
        this.current = lighting;
    }

    public class_11274 current() {
        return current;
    }

    public enum class_11274 {
        field_60025,
        LEVEL
    }
}
