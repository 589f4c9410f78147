// Stand-in for the game's groups of block render layers; the opaque group.
package net.minecraft;

import java.util.List;

public enum class_11531 {
    field_61022(List.of(class_11515.SOLID, class_11515.CUTOUT));

    private final List<class_11515> layers;

    class_11531(List<class_11515> layers) {
        this.layers = layers;
    }

    public List<class_11515> method_72167() {
        return layers;
    }
}
