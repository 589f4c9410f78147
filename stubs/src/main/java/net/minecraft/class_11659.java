// Stand-in for the game's ordered render command queue: models submitted for drawing, with their transform.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class class_11659 {
    private final List<Submitted> pending = new ArrayList<>();

    public void method_73490(EntityModel model, Object state, class_4587 matrices, class_1921 layer, int light, int overlay, int color,
                             Object sprite, int outlineColor, Object crumbling) {
        // Overlay, sprite and crumbling are dropped here, unlike the game's queue.
        pending.add(new Submitted(model, (class_10017) state, new Matrix4f(matrices.peek()), layer, light, color, outlineColor));
    }

    List<Submitted> take() {
        List<Submitted> taken = new ArrayList<>(pending);
        pending.clear();
        return taken;
    }

    /** A model waiting to be drawn. */
    public record Submitted(EntityModel model, class_10017 state, Matrix4f pose, class_1921 layer, int light, int color, int outlineColor) {
    }
}
