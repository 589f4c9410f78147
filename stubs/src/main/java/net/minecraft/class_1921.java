// Stand-in for the game's render layer: a named way of drawing, usually with a texture.
package net.minecraft;

public class class_1921 {
    private final String name;
    private final class_12247 setup;

    private class_1921(String name, class_12247 setup) {
        this.name = name;
        this.setup = setup;
    }

    private static class_1921 method_75940(String name, class_12247 setup) {
        return new class_1921(name, setup);
    }

    static class_1921 of(String name, class_2960 texture) {
        return method_75940(name, new class_12247(texture));
    }

    public String name() {
        return name;
    }

    public class_2960 texture() {
        return setup.texture();
    }

    @Override
    public String toString() {
        return name + "(" + setup.texture() + ")";
    }
}
