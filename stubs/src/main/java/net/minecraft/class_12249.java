// Stand-in for the game's render layer factories used for entities.
package net.minecraft;

public final class class_12249 {
    private class_12249() {
    }

    /** A translucent entity layer with the texture. */
    public static class_1921 method_76000(class_2960 texture) {
        return class_1921.of("entity_translucent", texture);
    }

    /** A glowing entity layer with the texture. */
    public static class_1921 method_76002(class_2960 texture) {
        return class_1921.of("entity_glow", texture);
    }
}
