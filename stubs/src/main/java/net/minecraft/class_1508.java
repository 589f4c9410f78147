// Stand-in for the game's ender dragon body part.
package net.minecraft;

public class class_1508 extends class_1297 {
    public class_1508(class_1937 world, float width, float height) {
        super(world, width, height);
    }
}
