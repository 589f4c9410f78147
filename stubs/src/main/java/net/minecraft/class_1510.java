// Stand-in for the game's ender dragon: a mob whose body parts lie outside its own box.
package net.minecraft;

public class class_1510 extends class_1308 {
    private final class_1508[] parts;

    public class_1510(class_1937 world) {
        super(world, 16.0F, 8.0F, false);
        // The stub has one part; the game's dragon has eight.
        this.parts = new class_1508[] {new class_1508(world, 3.0F, 3.0F)};
    }

    public class_1508[] method_5690() {
        return parts;
    }
}
