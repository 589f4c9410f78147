// Stand-in for the game's world render state; only the camera state is kept.
package net.minecraft;

public class WorldRenderState {
    public final class_12075 field_63082;

    public WorldRenderState(class_12075 camera) {
        this.field_63082 = camera;
    }
}
