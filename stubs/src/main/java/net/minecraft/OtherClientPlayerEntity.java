// Stand-in for the game's other players as the client sees them.
package net.minecraft;

public class OtherClientPlayerEntity extends class_742 {
    public OtherClientPlayerEntity(class_1937 world) {
        super(world);
    }

    @Override
    public void method_7355() {
    }

    @Override
    public void method_7353(class_2561 message, boolean actionBar) {
    }
}
